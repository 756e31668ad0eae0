/*
 * Pair of user ids, uid and block_uid, forming one entry of the server's block list.
 */
package com.cysavik.model;

public class BlockUser {
    public String uid;
    public String block_uid;
}
