/*
 * Raw HashMap from integer error codes to symbolic names, filled at construction. Codes run from 0
 * down to -21, with no entries at -8 and -9. Keys are autoboxed Integers, so get(-5) returns
 * "ERR_DL_LVL", while a Long key finds nothing. The codes match those that VersionJsonListener
 * (-3, -4) and LevelConfigListener (-5, -6) pass to showRetryDialog.
 */
package com.elvorix.common;

@SuppressWarnings({"rawtypes", "unchecked"})
final class ErrorCodeMap extends java.util.HashMap {
	
	private JamLauncher manager;
	
	ErrorCodeMap(JamLauncher manager){
		this.put(0, "ERR_NO_ERROR");
		
		this.put(-1, "ERR_FS_WRITE");
		this.put(-2, "ERR_LOCAL_CFG");
		this.put(-3, "ERR_DL_VERS_CFG");
		this.put(-4, "ERR_PARSE_REMOUTE_VERS_CFG");
		this.put(-5, "ERR_DL_LVL");
		this.put(-6, "ERR_PARSE_REMOTE_LVL");
		this.put(-7, "ERR_PARSE_LOCAL_LVL");
		
		this.put(-10, "ERR_LIBPATH_WRITE");
		this.put(-11, "ERR_DL_PATCH");
		this.put(-12, "ERR_APPLY_PATCH");
		this.put(-13, "ERR_QUERY_PATCH");
		this.put(-14, "ERR_PATCH");
		this.put(-15, "ERR_PERMISSION_ERROR");
		this.put(-16, "ERR_REPAIR");
		
		this.put(-17, "ERR_NETWORK");
		this.put(-18, "ERR_PERMISSION");
		this.put(-19, "ERR_BROKEN_RES_FILE");
		this.put(-20, "ERR_BROKEN_RES_IO_OPERATION");
		this.put(-21, "ERR_VERS_CODE_1");
	}
}
