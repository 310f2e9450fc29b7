package Security;

/**
 * Stand-in for the request header structure of the sign-in protocol (outside code that no
 * registry serves), written from the one constructor call in BaseServiceHelper. Its fields are
 * named after what that call passes; UniPacket encodes them.
 */
public class RequestHeader {
	public int headVer;
	public int cmdId;
	public int seq;
	public int headType;
	public String uin;
	public long appId;
	public String appIdStr;
	public String extStr;
	public int flag;

	public RequestHeader(int headVer, int cmdId, int seq, int headType, String uin, long appId, String appIdStr, String extStr, int flag) {
		this.headVer = headVer;
		this.cmdId = cmdId;
		this.seq = seq;
		this.headType = headType;
		this.uin = uin;
		this.appId = appId;
		this.appIdStr = appIdStr;
		this.extStr = extStr;
		this.flag = flag;
	}
}
