package com.zaldefen.lan.entity;

/**
 * Carries the text a blocking request answers with.
 */
public class DataCarrier {
    public String strData;
}
