// Stand-in for the setup record of the native detector's JNI binding (see LMDetector), which is
// not here.
package com.lm.cvlib.jni;

/**
 * How an ability of the native detector is set up: fast face mode, and the device and its motion
 * sensors for SLAM.
 */
public class LMSetupParam {
    public boolean useFastFace;
    public String diviceName;
    public boolean hasAcceleratorSeneor;
    public boolean hasGravitySensor;
    public boolean hasGyroscopeSensor;
    public boolean hasRotationVectorSensor;
}
