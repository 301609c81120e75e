package com.draletro.beauty.datareport.manager;

/**
 * Tells the camera report whether an effect id is the one the user chose for a makeup detail
 * type (6 to 9), so reports can mark the user's own choice apart from a default.
 */
public interface ReportListener {

    boolean matchesType6(int effectId);

    boolean matchesType7(int effectId);

    boolean matchesType8(int effectId);

    boolean matchesType9(int effectId);
}
