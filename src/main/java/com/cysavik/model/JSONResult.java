/*
 * Generic response wrapper; code stays -1 when the JSON omits it.
 */
package com.cysavik.model;

import java.util.Map;

public class JSONResult<T> {
    public T data;
    public int code = -1;
    public String msg;
    public Map<String, Object> info;
}
