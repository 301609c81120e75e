package com.lemon.faceu.common.manager.data.ad;

import java.io.Serializable;

/**
 * The splash ad that was played, handed to the main screen: its type (10 opens url) and the link
 * it leads to.
 */
public class AdPlayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;
    public String url;
}
