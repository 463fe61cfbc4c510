/*
 * Collects the fields of a push reply one setter at a time and serializes them with Gson through
 * JsonCodec. The JSON keys are therefore exactly the field names, spelling included.
 */
package com.pelvotro.b;

import com.pelvotro.utils.JsonCodec;

/**
 * 推送应答的各项，重新组成 JSON
 */
public class PushPayloadBuilder {
	/**
	 * Fields left unset stay null, and Gson's default settings leave null fields out of the
	 * output. Setting only cmd to "x" therefore gives {"cmd":"x"}.
	 */
	private String sesprivate, bussinessData, sessionid, resultFlag, resultExceptionInfo, key, dateType, clientid, cmd, ext, sns, notify, ad;

	public void setSesprivate(String sesprivate) { this.sesprivate = sesprivate; }
	public void setBussinessData(String bussinessData) { this.bussinessData = bussinessData; }
	public void setSessionid(String sessionid) { this.sessionid = sessionid; }
	public void setResultFlag(String resultFlag) { this.resultFlag = resultFlag; }
	public void setResultExceptionInfo(String resultExceptionInfo) { this.resultExceptionInfo = resultExceptionInfo; }
	public void setKey(String key) { this.key = key; }
	public void setDateType(String dateType) { this.dateType = dateType; }
	public void setClientid(String clientid) { this.clientid = clientid; }
	public void setCmd(String cmd) { this.cmd = cmd; }
	public void setExt(String ext) { this.ext = ext; }
	public void setSns(String sns) { this.sns = sns; }
	public void setNotify(String notify) { this.notify = notify; }
	public void setAd(String ad) { this.ad = ad; }

	public String toJsonString() {
		return JsonCodec.toJson(this);
	}
}
