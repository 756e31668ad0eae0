package com.cysavik.model;

import java.io.Serializable;
import java.util.List;

/**
 * The photos of a retrieval, handed to the photo viewer.
 */
public class RetrieveAllData implements Serializable {
    public List items;
}
