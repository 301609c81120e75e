/*
 * Holds the landmark points of one face (106 by default) alongside brow, eye and extra point
 * arrays, pose angles, scale and rect, and derives motion flags from the points. Callers fill the
 * points and then call the update methods. updateBlink compares an eye ratio with its previous
 * value, and updateMouthOpen compares two distances. updateAll feeds two one-second MotionWindows
 * and a five-slot ring buffer of distances that updateCycle scans. copyFrom and copyScaled write
 * into preallocated PointF objects and duplicate this history state. reset clears the state but
 * leaves the points untouched.
 */
package com.lm.camerabase.detect;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;

import com.lm.camerabase.utils.BitmapTextures;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 脸点数据载体
 **/
public class FaceLandmarks {

    public static final int BROW_COUNT = 13;
    public static final int EYE_COUNT = 22;
    public static final int MOUTH_COUNT = 64;

    public PointF[] points = null;

    public PointF[] leftBrow = null;
    public PointF[] rightBrow = null;

    public PointF[] leftEye = null;
    public PointF[] rightEye = null;

    public PointF[] extraPoints = null;

    boolean blink;
    boolean mouthOpen;
    boolean cyclic;

    /**
     * Every PointF is allocated up front so the copy methods can set into existing objects.
     * reset() runs last because it creates the history arrays and faceRect, which copyFrom and
     * setFaceRect need.
     */
    public FaceLandmarks(int size) {
        points = new PointF[size];
        for (int i = 0; i < size; i++) {
            points[i] = new PointF(0, 0);
        }

        leftBrow = new PointF[BROW_COUNT];
        rightBrow = new PointF[BROW_COUNT];
        for (int i = 0; i < BROW_COUNT; i++) {
            leftBrow[i] = new PointF(0, 0);
            rightBrow[i] = new PointF(0, 0);
        }

        leftEye = new PointF[EYE_COUNT];
        rightEye = new PointF[EYE_COUNT];
        for (int i = 0; i < EYE_COUNT; i++) {
            leftEye[i] = new PointF(0, 0);
            rightEye[i] = new PointF(0, 0);
        }

        extraPoints = new PointF[MOUTH_COUNT];
        for (int i = 0; i < MOUTH_COUNT; i++) {
            extraPoints[i] = new PointF(0, 0);
        }

        reset();
    }

    public FaceLandmarks() {
        // getCenter and the update methods index points up to 102, so they need a size above 102.
        this(106);
    }

    float faceScale;
    Rect faceRect;

    public void copyFrom(FaceLandmarks src) {
        if (src == null) return;

        // Only the shorter length is copied, so any extra destination points keep their old
        // values. The brow, eye and extra arrays have fixed sizes and are copied whole.
        int count = Math.min(points.length, src.points.length);
        for (int i = 0; i < count; i++) {
            points[i].set(src.points[i]);
        }

        for (int i = 0; i < BROW_COUNT; i++) {
            leftBrow[i].set(src.leftBrow[i]);
            rightBrow[i].set(src.rightBrow[i]);
        }

        for (int i = 0; i < EYE_COUNT; i++) {
            leftEye[i].set(src.leftEye[i]);
            rightEye[i].set(src.rightEye[i]);
        }

        for (int i = 0; i < MOUTH_COUNT; i++) {
            extraPoints[i].set(src.extraPoints[i]);
        }

        mouthOpen = src.mouthOpen;
        previousEyeRatio = src.previousEyeRatio;

        blink = src.blink;
        cyclic = src.cyclic;
        // Each window gets a new queue that holds the same Sample objects as the source.
        outerMouthWindow.copyFrom(src.outerMouthWindow);
        innerMouthWindow.copyFrom(src.innerMouthWindow);
        mouthMoving = src.mouthMoving;

        // The history arrays are copied by value, so this instance keeps its own buffers.
        System.arraycopy(src.spanHistory, 0, spanHistory, 0, historySize);
        System.arraycopy(src.mouthOpenings, 0, mouthOpenings, 0, historySize);
        System.arraycopy(src.mouthWidths, 0, mouthWidths, 0, historySize);
        System.arraycopy(src.leftHeights, 0, leftHeights, 0, historySize);
        System.arraycopy(src.rightHeights, 0, rightHeights, 0, historySize);
        historyIndex = src.historyIndex;

        this.yaw = src.yaw;
        this.pitch = src.pitch;
        this.roll = src.roll;

        this.faceScale = src.faceScale;
        // Both rects must be non-null; the constructor's reset() guarantees this for instances
        // built here.
        this.faceRect.set(src.faceRect);
    }

    /**
     * Like copyFrom, but every point and faceRect edge is multiplied by scale and then shifted,
     * and faceScale is multiplied too. Pose angles, flags and history arrays are copied unchanged.
     */
    public void copyScaled(FaceLandmarks src, float scale, int hOffset, int vOffset) {
        if (src == null) return;

        int count = Math.min(points.length, src.points.length);
        for (int i = 0; i < count; i++) {
            points[i].set(src.points[i].x * scale, src.points[i].y * scale);
            points[i].offset(hOffset, vOffset);
        }

        for (int i = 0; i < BROW_COUNT; i++) {
            leftBrow[i].set(src.leftBrow[i].x * scale, src.leftBrow[i].y * scale);
            leftBrow[i].offset(hOffset, vOffset);

            rightBrow[i].set(src.rightBrow[i].x * scale, src.rightBrow[i].y * scale);
            rightBrow[i].offset(hOffset, vOffset);
        }

        for (int i = 0; i < EYE_COUNT; i++) {
            leftEye[i].set(src.leftEye[i].x * scale, src.leftEye[i].y * scale);
            leftEye[i].offset(hOffset, vOffset);

            rightEye[i].set(src.rightEye[i].x * scale, src.rightEye[i].y * scale);
            rightEye[i].offset(hOffset, vOffset);
        }

        for (int i = 0; i < MOUTH_COUNT; i++) {
            extraPoints[i].set(src.extraPoints[i].x * scale, src.extraPoints[i].y * scale);
            extraPoints[i].offset(hOffset, vOffset);
        }

        mouthOpen = src.mouthOpen;
        previousEyeRatio = src.previousEyeRatio;

        blink = src.blink;
        cyclic = src.cyclic;
        outerMouthWindow.copyFrom(src.outerMouthWindow);
        innerMouthWindow.copyFrom(src.innerMouthWindow);
        mouthMoving = src.mouthMoving;

        System.arraycopy(src.spanHistory, 0, spanHistory, 0, historySize);
        System.arraycopy(src.mouthOpenings, 0, mouthOpenings, 0, historySize);
        System.arraycopy(src.mouthWidths, 0, mouthWidths, 0, historySize);
        System.arraycopy(src.leftHeights, 0, leftHeights, 0, historySize);
        System.arraycopy(src.rightHeights, 0, rightHeights, 0, historySize);
        historyIndex = src.historyIndex;

        this.yaw = src.yaw;
        this.pitch = src.pitch;
        this.roll = src.roll;

        this.faceScale = src.faceScale * scale;
        // The int casts truncate each scaled edge before the offset is added.
        this.faceRect.set((int) (src.faceRect.left * scale), (int) (src.faceRect.top * scale),
                (int) (src.faceRect.right * scale), (int) (src.faceRect.bottom * scale));

        this.faceRect.offset(hOffset, vOffset);
    }

    public PointF[] getPoints() {
        return points;
    }


    /**
     * Runs the mouth windows first, then the cycle scan. Blink and mouth-open flags are not
     * touched here and need their own calls.
     */
    public void updateAll() {
        updateMouthWindows();
        updateCycle();
    }

    public void setPose(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    /**
     * 设置当前识别到人脸的尺度
     */
    public void setFaceScale(float faceScale) {
        this.faceScale = faceScale;
    }

    /**
     * 获取当前识别到人脸的尺度
     */
    public float getFaceScale() {
        return this.faceScale;
    }

    public void setFaceRect(int left, int top, int right, int bottom) {
        faceRect.set(left, top, right, bottom);
    }

    public Rect getFaceRect() {
        return this.faceRect;
    }

    public PointF getCenter() {
        //    中心点取49、87两点的中点
        float x = (points[49].x + points[87].x) / 2;
        float y = (points[49].y + points[87].y) / 2;
        return new PointF(x, y);
    }

    public void setFaceId(int id) {
        faceId = id;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public int getFaceId() {
        return faceId;
    }

    public static class Sample {
        public double ratio;
        public long timestamp;
    }

    /**
     * Allocates new history arrays and a new Rect. A Rect obtained earlier from getFaceRect no
     * longer tracks this instance afterwards.
     */
    public void reset() {
        blink = false;
        previousEyeRatio = 0;
        mouthOpen = false;
        mouthMoving = false;
        outerMouthWindow.reset();
        innerMouthWindow.reset();
        cyclic = false;
        spanHistory = new double[historySize];
        mouthOpenings = new double[historySize];
        mouthWidths = new double[historySize];
        leftHeights = new double[historySize];
        rightHeights = new double[historySize];
        historyIndex = 0;
        yaw = 0;
        pitch = 0;
        roll = 0;
        faceScale = 0;
        faceRect = new Rect(0, 0, 0, 0);
    }

    public void updateBlink() {
        blink = false;
        // The ratio is the distance from the midpoint of points 39 and 36 to point 43, over the
        // distance from 46 to 43. Example: previous 0.40 and now 0.47 gives 0.07/0.40 = 0.175 >
        // 0.15, so blink is true. The first call after reset never blinks because the previous
        // ratio is 0.
        double topX = (points[39].x + points[36].x) * 0.5;
        double topY = (points[39].y + points[36].y) * 0.5;
        double distanceXY = Math.sqrt(Math.pow(topX - points[43].x, 2.0) + Math.pow(topY - points[43].y, 2.0));
        double distanceBottom = Math.sqrt(Math.pow(points[46].x - points[43].x, 2.0) + Math.pow(points[46].y - points[43].y, 2.0));
        double ratio = distanceXY / distanceBottom;
        if (previousEyeRatio != 0 && (ratio - previousEyeRatio) / previousEyeRatio > 0.15) {
            blink = true;
        }
        previousEyeRatio = ratio;
    }

    double previousEyeRatio;

    public void updateMouthOpen() {
        double distance = distance(93, 87);
        double signLength = distance(90, 84);
        // Example: if points 90 and 84 are 50 apart, the mouth counts as open once 93 to 87
        // exceeds 40.
        boolean open = distance > (signLength * 0.8);

        mouthOpen = open;
    }

    /**
     * Ring buffers of historySize entries; historyIndex is the next slot to write.
     */
    double[] spanHistory;
    double[] mouthOpenings;
    double[] mouthWidths;
    double[] leftHeights;
    double[] rightHeights;
    int historyIndex;

    public void updateCycle() {
        double leftHeight = distance(84, 8);
        double rightHeight = distance(90, 24);
        double span = distance(84, 90);
        double mouthOpening = distance(98, 102);
        double mouthWidth = distance(102, 93);

        leftHeights[historyIndex] = leftHeight;
        rightHeights[historyIndex] = rightHeight;
        spanHistory[historyIndex] = span;
        mouthOpenings[historyIndex] = mouthOpening;
        mouthWidths[historyIndex] = mouthWidth;
        historyIndex++;
        if (historyIndex >= historySize) {
            historyIndex = 0;
        }

        int count = 0;

        double lastMouthOpen = 0;
        double lastMouthWidth = 0;
        double lastSpan = 0;

        // After the write, historyIndex points at the oldest slot, so the loop walks from oldest
        // to newest. A zero span marks a slot not filled since reset and ends the scan.
        for (int i = historyIndex; i < historyIndex + historySize; i++) {
            int index = i % historySize;
            span = spanHistory[index];
            mouthOpening = mouthOpenings[index];
            double minHeight = Math.min(leftHeights[index], rightHeights[index]);
            mouthWidth = mouthWidths[index];
            if (span == 0) break;

            // Counts a step when span shrank, opening grew and the smaller height grew compared
            // with the previous slot; lastMouthWidth actually holds that previous height. The
            // opening-to-width ratio must also lie between 0.15 and 1.2. The first slot never
            // counts, because lastSpan starts at 0.
            if (span < lastSpan && mouthOpening > lastMouthOpen && minHeight > lastMouthWidth) {
                double openratio = mouthOpening / mouthWidth;
                if (openratio > 0.15f && openratio < 1.2f)
                    count++;
            }
            lastMouthOpen = mouthOpening;
            lastMouthWidth = minHeight;
            lastSpan = span;
        }

        // At least two qualifying steps among the last five frames are needed.
        if (count > 1) {
            cyclic = true;
        } else {
            cyclic = false;
        }
    }

    /**
     * Euclidean distance between points i and j.
     */
    double distance(int i, int j) {
        return Math.sqrt(Math.pow(points[i].x - points[j].x, 2.0) + Math.pow(points[i].y - points[j].y, 2.0));
    }

    /**
     * Tracks a length ratio over the last second and reports moving when the ratio later falls
     * well below its peak.
     */
    static class MotionWindow {
        Queue<Sample> samples = new LinkedList<Sample>();
        boolean moving;

        public MotionWindow() {
            reset();
        }

        public void copyFrom(MotionWindow other) {
            samples.clear();
            samples = new LinkedList<Sample>(other.samples);
            moving = other.moving;
        }

        public void reset() {
            samples.clear();
            moving = false;
        }

        public void addSample(PointF a, PointF b, PointF c, PointF d) {
            double length1 = BitmapTextures.distance(a.x, a.y, b.x, b.y);
            double length2 = BitmapTextures.distance(c.x, c.y, d.x, d.y);
            Sample s = new Sample();
            s.ratio = length1 / length2;
            s.timestamp = SystemClock.uptimeMillis();

            // 只保留最近一秒内的样本
            while (samples.size() > 0) {
                // Drops the oldest samples first while they are more than 1000 ms older than the
                // new one. This relies on uptime timestamps never decreasing, which keeps the
                // queue in time order.
                if (s.timestamp - samples.peek().timestamp > 1 * 1000) {
                    samples.poll();
                } else {
                    break;
                }
            }
            samples.add(s);

            double bottomRatio = 0;
            long bottomRatioTimeStamp = 0;
            // Despite its name, bottomRatio ends up as the largest ratio in the window. On ties
            // the earliest sample is kept, because the comparison is strict.
            for (Sample sample : samples) {
                if (bottomRatio < sample.ratio) {
                    bottomRatio = sample.ratio;
                    bottomRatioTimeStamp = sample.timestamp;
                }
            }

            // topRatio is the smallest ratio among samples strictly newer than the peak, and stays
            // 10 if there are none. Example: a peak of 0.9 followed by 0.5 gives 1.8 > 1.5, so
            // moving is true.
            double topRatio = 10;

            for (Sample sample : samples) {
                if (sample.timestamp > bottomRatioTimeStamp) {
                    if (topRatio > sample.ratio) {
                        topRatio = sample.ratio;
                    }
                }
            }

            moving = (bottomRatio / topRatio) > 1.5;
        }

        public boolean isMoving() {
            return moving;
        }
    }

    MotionWindow outerMouthWindow = new MotionWindow();
    MotionWindow innerMouthWindow = new MotionWindow();
    boolean mouthMoving;

    void updateMouthWindows() {
        // The outer window uses 72 to 73 over 52 to 55, and the inner window uses 75 to 76 over 58
        // to 61. Either window moving sets mouthMoving.
        outerMouthWindow.addSample(points[72], points[73], points[52], points[55]);
        innerMouthWindow.addSample(points[75], points[76], points[58], points[61]);
        mouthMoving = outerMouthWindow.isMoving() || innerMouthWindow.isMoving();
    }

    public boolean isBlink() {
        return blink;
    }

    public boolean isMouthOpen() {
        return mouthOpen;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public boolean isMouthMoving() {
        return mouthMoving;
    }

    float yaw;
    float pitch;
    float roll;
    int faceId;
    private final int historySize = 5;
}
