/*
 * Holds one manifest asset entry. toString shows only path, version and md5, leaving out size,
 * type and the zip fields.
 */
package com.elvorix.download;

public final class LogicNode {

    public String md5;
    public String path;
    public String zipMd5;
    public int size;
    public int type;
    public int version;
    public int zipSize;

    public LogicNode() {
    }

    @Override
    public final String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("Logic Res:");
    	sb.append(path);
    	sb.append(" version:");
    	sb.append(version);
    	sb.append(" md5:");
    	sb.append(md5);
        return sb.toString();
    }
}
