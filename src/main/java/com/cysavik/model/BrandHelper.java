package com.cysavik.model;

/**
 * Brand data helper of the old brand screen.
 */
public class BrandHelper {
}
