/*
 * Maps numeric result codes to enum constants and back: each constant keeps its int value, getCode
 * reads it, and parse turns an int into the matching constant.
 */
package kr.co.Obvatec.data.type;

/**
 * 결과 코드
 */
public enum ResultCode {
    SUCCESS(200),
    POPUP(300),
    SERVER_ERROR(500),
    ERROR(0);
    
    private final int resultCode;
    
    private ResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getCode() {
        return resultCode;
    }

    public static ResultCode parse(int resultCode) {
        // Any value other than 200, 300 or 500, including 0 or a negative, keeps this ERROR
        // default, so parse never returns null.
        ResultCode ret = ERROR;
        switch (resultCode) {
            case 200:
                ret = SUCCESS;
                break;
            case 300:
                ret = POPUP;
                break;
            case 500:
                ret = SERVER_ERROR;
                break;
        }
        return ret;
    }
}
