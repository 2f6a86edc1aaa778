/*
 * Result code and message shared by every parsed response holder that extends this class.
 */
package kr.co.Obvatec.data.data;

import kr.co.Obvatec.data.type.ResultCode;

public class CommonData {
    public ResultCode resultCode;
    public String resultMsg;
}
