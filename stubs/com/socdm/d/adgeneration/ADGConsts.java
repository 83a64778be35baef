// Stand-in for the AdGeneration SDK's constants: the load error codes.
package com.socdm.d.adgeneration;

public class ADGConsts {
    public enum ADGErrorCode {
        EXCEED_LIMIT,
        NEED_CONNECTION,
        NO_AD,
        COMMUNICATION_ERROR
    }
}
