/*
 * Pairs numeric result codes with user-facing message text: each constant overrides getMsg with
 * its own string, and parse maps an int back to a constant. Unknown codes fall back to ETC, whose
 * message is empty.
 */
package kr.co.Obvatec.data.type;

/**
 * 결과메세지 코드
 *
 */
public enum ResultMsgCode {
    NO_LOGIN(301) { public String getMsg() { return "로그인 후 이용 가능합니다."; } },
    DATA_MISSING(400) { public String getMsg() { return "필수값이 누락되었습니다."; } },
    SERVER_ERROR(500) { public String getMsg() { return "서버 오류"; } },
    ETC(0) { public String getMsg() { return ""; } },
    ;

    private final int resultCode;

    ResultMsgCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Abstract, so every constant must supply its own text and callers get the message without a
     * switch of their own.
     */
    public abstract String getMsg();

    public static ResultMsgCode parse(int resultCode) {
        // Codes outside 301, 400 and 500, such as 200, give ETC rather than null.
        ResultMsgCode ret = ETC;
        switch (resultCode) {
            case 301 :
                ret = NO_LOGIN;
                break;
            case 400 :
                ret = DATA_MISSING;
                break;
            case 500 :
                ret = SERVER_ERROR;
                break;
        }

        return ret;
    }
}
