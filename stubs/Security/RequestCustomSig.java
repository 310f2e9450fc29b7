package Security;

/**
 * Stand-in for the custom-ticket request structure of the sign-in protocol (outside code that no
 * registry serves), written from its use in the app's engine/LoginHelper: the ticket type flag
 * and a reserved byte array. UniPacket encodes it.
 */
public class RequestCustomSig {
	public long ulCustumFlag;
	public byte[] reserved;
}
