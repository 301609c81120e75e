/*
 * Public holder of the Android package name the WhatsApp share handler targets.
 */
package com.lm.components.share.whatsapp;

public final class WhatsAppConstants {

    /**
     * WhatsApp包名
     */
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";
}
