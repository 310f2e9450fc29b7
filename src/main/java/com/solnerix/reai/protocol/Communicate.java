/*
 * Serializes shop and comment request and response messages to and from byte arrays, using a fixed
 * big-endian binary layout and GBK-encoded strings. Each message class writes its fields in a set
 * order through the static helpers for integers and length-prefixed strings. As it goes, it keeps
 * a running size and a remaining buffersize, and it throws Communicate_Invalid when what remains
 * cannot hold the next field. Requests are framed by packc (length, check value, command code) and
 * responses by packs (length, command code, result code); each frame dispatches on Cmd to the body
 * object for that command. Encode and Decode of any class must handle fields in exactly the same
 * order, or every later field is misread.
 */
package com.solnerix.reai.protocol;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Holds one request frame and one response frame. Encode reads their fields and Decode overwrites
 * them in place, so each instance carries one message at a time.
 */
public class Communicate
{
	/**
	 * Request frame. Its body objects are created with it and reused by every client Encode or
	 * Decode unless replaced.
	 */
	public packc client = new packc();
	/**
	 * Response frame, paired with client. The two objects share no fields.
	 */
	public packs server = new packs();
	
/**
 * Copies the whole of src into dest starting at index size; size is the destination start, not a
 * count. If dest has fewer than size + src.length slots, it throws ArrayIndexOutOfBoundsException
 * after copying the bytes that fit.
 */
public static void memcpy(byte[] dest, byte[] src, int size)
{
	for(int i = 0; i < src.length; i++)
	{
		dest[size + i] = src[i];
	}
}

/**
 * Encodes s as GBK. The fallback to the platform default charset runs only if the JVM lacks GBK. A
 * null s throws NullPointerException, which is why every string field must be set before Encode.
 */
public static byte[] getBytes(String s)
{
	byte[] result;
	try
	{
		result = s.getBytes("GBK");
	}
	catch (UnsupportedEncodingException e)
	{
		result = s.getBytes();
	}
	return result;
}


/**
 * Decodes len bytes at offset as GBK, with the same default-charset fallback as getBytes. offset
 * and len must lie inside buffer, or the String constructor throws IndexOutOfBoundsException.
 */
public static String newS(byte[] buffer, int offset, int len)
{
	String result;
	try
	{
		result = new String(buffer, offset, len, "GBK");
	}
	catch (UnsupportedEncodingException e)
	{
		result = new String(buffer, offset, len);
	}
	return result;
}

/**
 * Writes the string bytes and then one byte holding the low 8 bits of their length, and returns
 * b.length + 1. Example: a two-byte encoding fills offset and offset + 1, the value 2 goes to
 * offset + 2, and 3 is returned. The check demands room for both the text and that trailing byte.
 */
public static int encode_str(byte[] buffer, String s, int buffersize, int offset)
{
	int size = 0;
	byte[] b = getBytes(s);
	
	if(b.length + 1 > buffersize)
	{
		throw new Communicate_Invalid("Communicate:encode_str fail: buffersize is too short");
	}
	
	memcpy(buffer,  b, offset + size);
	size += b.length;
	buffersize -= b.length;
	
	buffer[offset + size] = (byte)b.length;
	size += 1;
	buffersize -= 1;
	
	return size;
}

/**
 * Uses the same sizes as encode_str but puts the length byte first, so the text starts at offset +
 * 1. The prefix keeps only the low 8 bits of the length, which is the 0 to 255 range decode_str1
 * reads back. Example: 4 text bytes give prefix 4 and a return of 5.
 */
public static int encode_str1(byte[] buffer, String s, int buffersize, int offset)
{
	int size = 0;
	byte[] b = getBytes(s);
	
	if(b.length + 1 > buffersize)
	{
		throw new Communicate_Invalid("Communicate:encode_str1 fail: buffersize is too short");
	}
	
	buffer[offset + size] = (byte)b.length;
	size += 1;
	buffersize -= 1;
	
	memcpy(buffer,  b, offset + size);
	size += b.length;
	buffersize -= b.length;
	
	return size;
}

/**
 * Writes a 2-byte big-endian length followed by the bytes, and returns b.length + 2. Example: 5
 * encoded bytes give prefix bytes 00 05 and a return of 7. The cast to short keeps the low 16
 * bits, and decode_str2 reads that prefix as 0 to 65535. The message classes use this form for
 * most text fields.
 */
public static int encode_str2(byte[] buffer, String s, int buffersize, int offset)
{
	int size = 0;
	byte[] b = getBytes(s);
	
	if(b.length + 2 > buffersize)
	{
		throw new Communicate_Invalid("Communicate:encode_str2 fail: buffersize is too short");
	}
	
	h2n_16(buffer, (short)b.length, offset + size);
	size += 2;
	buffersize -= 2;
	
	memcpy(buffer,  b, offset + size);
	size += b.length;
	buffersize -= b.length;
	
	return size;
}

/**
 * Same as encode_str2 but with a 4-byte big-endian length prefix. An empty string takes 4 bytes
 * and 5 encoded bytes take 9. The message classes use this form for the comment and hint fields.
 */
public static int encode_str4(byte[] buffer, String s, int buffersize, int offset)
{
	int size = 0;
	byte[] b = getBytes(s);
	
	if(b.length + 4 > buffersize)
	{
		throw new Communicate_Invalid("Communicate:encode_str4 fail: buffersize is too short");
	}
	
	h2n_32(buffer, b.length, offset + size);
	size += 4;
	buffersize -= 4;
	
	memcpy(buffer,  b, offset + size);
	size += b.length;
	buffersize -= b.length;
	
	return size;
}

/**
 * Result of the decode_str functions. s is the decoded text and len is the total bytes consumed,
 * prefix or terminator included, which callers add to their running size and subtract from
 * buffersize.
 */
public static class String_pair
{
	public  String s;
	public  int len;
}

/**
 * Reads a zero-terminated string. It scans at most buffersize bytes from offset for the first 0
 * byte, decodes the bytes before it, and reports len one past the terminator. Example: two nonzero
 * bytes then 0 give a 2-byte string and len 3; a 0 at offset itself gives an empty string and len
 * 1.
 */
public static String_pair decode_str(byte[] buffer, int buffersize, int offset)
{
	int size = 0;
	String_pair s = new String_pair();
	// stays buffersize, and so fails the check below, when no terminator is found
	s.len = buffersize;
	
	for(int i = 0; i < buffersize; i++)
	{
		if(buffer[offset + i] == 0)
		{
			s.len = i;
			break;
		}
	}
	
	if(s.len + 1 > buffersize)
	{
		throw new Communicate_Invalid("Communicate:decode_str fail: buffersize is too short");
	}
	
	s.s = newS(buffer, offset + size, s.len);
	s.len += 1;
	return s;
}

/**
 * Reads an unsigned one-byte length (0 to 255 after & 0xFF) and then that many bytes; the returned
 * len is the length plus 1. Example: prefix 4 needs buffersize of at least 5 and returns len 5.
 * The prefix byte is read before the check runs.
 */
public static String_pair decode_str1(byte[] buffer, int buffersize, int offset)
{
	int size = 0;
	String_pair s = new String_pair();
	s.len = buffer[offset + size] & 0xFF;
	
	size += 1;
	
	if(s.len > buffersize - 1)
	{
		throw new Communicate_Invalid("Communicate:decode_str1 fail: buffersize is too short");
	}
	
	s.s = newS(buffer, offset + size, s.len);
	
	s.len += 1;
	return s;
}

/**
 * Reads an unsigned 16-bit big-endian length and decodes that many following bytes. The & 0xFFFF
 * undoes the sign n2h_16 gives, so prefix 80 00 reads as 32768 rather than a negative number. The
 * check requires prefix plus text to fit in buffersize, and the returned len adds the 2 prefix
 * bytes.
 */
public static String_pair decode_str2(byte[] buffer, int buffersize, int offset)
{
	int size = 0;
	String_pair s = new String_pair();
	s.len = Communicate.n2h_16(buffer, offset + size) & 0xFFFF;
	
	size += 2;
	
	if(s.len > buffersize - 2)
	{
		throw new Communicate_Invalid("Communicate:decode_str2 fail: buffersize is too short");
	}
	
	s.s = newS(buffer, offset + size, s.len);
	
	s.len += 2;
	return s;
}

/**
 * Reads a signed 4-byte big-endian length. There is no mask here, so a prefix with its top bit set
 * is negative and is rejected along with lengths that overrun buffersize. Example: prefix 10 with
 * buffersize 14 passes and returns len 14; with buffersize 13 it throws.
 */
public static String_pair decode_str4(byte[] buffer, int buffersize, int offset)
{
	int size = 0;
	String_pair s = new String_pair();
	s.len = Communicate.n2h_32(buffer, offset + size);
	
	size += 4;
	
	// Because len is held to at most buffersize - 4, the len += 4 below cannot overflow int.
	if(s.len < 0 || s.len > buffersize - 4)
	{
		throw new Communicate_Invalid("Communicate:decode_str4 fail: buffersize is too short");
	}
	
	s.s = newS(buffer, offset + size, s.len);
	
	s.len += 4;
	return s;
}



/**
 * Stores x as 4 big-endian bytes at offset through offset + 3, since a new ByteBuffer is
 * big-endian; 0x01020304 becomes 01 02 03 04. It checks no buffersize, so callers test room first.
 * Every int field in the messages uses this order.
 */
public static void h2n_32(byte[] buffer, int x, int offset)
{
	ByteBuffer bb = ByteBuffer.allocate(4);
	bb.putInt(x);
	byte[] b = bb.array();
	
	buffer[offset] = b[0];
	buffer[offset + 1] = b[1];
	buffer[offset + 2] = b[2];
	buffer[offset + 3] = b[3];
}

/**
 * Stores x as 2 big-endian bytes, so a count of 65535 cast to short and the value -1 both write FF
 * FF.
 */
public static void h2n_16(byte[] buffer, short x, int offset)
{
	ByteBuffer bb = ByteBuffer.allocate(2);
	bb.putShort(x);
	byte[] b = bb.array();
	
	buffer[offset] = b[0];
	buffer[offset + 1] = b[1];
}

/**
 * Reads 4 big-endian bytes at offset as a signed int. wrap throws IndexOutOfBoundsException when
 * offset + 4 runs past the array end, regardless of the buffersize a caller tracks.
 */
public static int n2h_32(byte[] buffer, int offset)
{
	ByteBuffer bb = ByteBuffer.wrap(buffer, offset, 4);
	
	return bb.getInt();
}

/**
 * Reads 2 big-endian bytes as a signed short, so FF FF comes back as -1. decode_str2 masks the
 * result to 0 to 65535, but the list counts in the response decoders use the signed value as it
 * is.
 */
public static short n2h_16(byte[] buffer, int offset)
{
	ByteBuffer bb = ByteBuffer.wrap(buffer, offset, 2);
	
	return bb.getShort();
}

/**
 * Command codes carried in the Cmd field of packc and packs; each code selects which body object
 * their switch statements encode or decode. A Cmd outside 1 to 7 matches no case, so only the
 * header is written or read.
 */
public interface command
{
	public static final int CreateShop = 0x1;

	public static final int SearchShopByArea = 0x2;

	public static final int SearchShopByClass = 0x3;

	public static final int SearchShopByDistance = 0x4;

	public static final int ShopDetail = 0x5;

	public static final int Comment = 0x6;

	public static final int GetComment = 0x7;

}

/**
 * Unchecked exception thrown by every length check in this file when the remaining buffersize
 * cannot hold the next field. Index errors raised by the byte helpers surface as
 * IndexOutOfBoundsException instead.
 */
public static class Communicate_Invalid extends RuntimeException
{
	public Communicate_Invalid()
	{
	}
	
	public Communicate_Invalid(String message)
	{
		super(message);
	}
}

/**
 * Request body for Comment: a 4-byte id followed by the fields of one CommentStr. Only the 4 id
 * bytes are checked here; CommentStr checks its own fields against what remains.
 */
public static class CommentCS
{
	public  int id;

	public  CommentStr comment = new CommentStr();

	/**
	 * Holds the byte count returned by the nested CommentStr Encode, and Decode uses spair.len for
	 * the same count. Neither value is read between calls.
	 */
	private int arraysize;
	private String_pair spair = new String_pair();

	/**
	 * Example: a 3-byte user and a 10-byte comment give 4 + (2 + 3) + 4 + (4 + 10) = 27 bytes.
	 */
	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CommentCS Encode fail: buffer is too short");
		}
		
		h2n_32(buffer,  id, offset + size);
		size += 4;
		buffersize -= 4;
		
		this.arraysize = comment.Encode(buffer, buffersize, offset + size);
		size += this.arraysize;
		buffersize -= this.arraysize;
		
		return size;
	}

	/**
	 * Mirrors Encode: reads the id, then the CommentStr. It returns 4 plus the bytes the nested
	 * Decode consumed, and that nested count is also taken off buffersize.
	 */
	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CommentCS Decode fail: buffer is too short");
		}
		
		this.id = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		this.spair.len = comment.Decode(buffer, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		return size;
	}

}

/**
 * Response body for Comment: one 4-byte result, so both Encode and Decode always return 4.
 */
public static class CommentSC
{
	public  int result;

	private int arraysize;
	private String_pair spair = new String_pair();

	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CommentSC Encode fail: buffer is too short");
		}
		
		h2n_32(buffer,  result, offset + size);
		size += 4;
		buffersize -= 4;
		
		return size;
	}

	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CommentSC Decode fail: buffer is too short");
		}
		
		this.result = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		return size;
	}

}

/**
 * One comment entry: user with a 2-byte length, a 4-byte level, then the comment text with a
 * 4-byte length. It is the element type of the comment lists in GetCommentSC and ShopDetailSC, and
 * the body of CommentCS.
 */
public static class CommentStr
{
	public  String user;

	public  int    level;

	public  String comment;

	private int arraysize;
	private String_pair spair = new String_pair();

	/**
	 * Each string helper checks its own prefix plus text against the remaining buffersize, and the
	 * explicit check covers the level int between them. Example: a 6-byte user and a 20-byte
	 * comment return 2 + 6 + 4 + 4 + 20 = 36.
	 */
	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		// user
		this.spair.len = encode_str2(buffer, this.user, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CommentStr Encode fail: buffer is too short");
		}
		h2n_32(buffer,  level, offset + size);
		size += 4;
		buffersize -= 4;
		
		// comment
		this.spair.len = encode_str4(buffer, this.comment, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		return size;
	}

	/**
	 * Replaces spair with the object each decode_str function returns and copies its text out.
	 * buffersize shrinks by each field's len, so later checks apply only to the bytes still left.
	 */
	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		//user
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.user = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;

		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CommentStr Decode fail: buffer is too short");
		}
		this.level = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		//comment
		this.spair = decode_str4(buffer, buffersize, offset + size);
		this.comment = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		return size;
	}

}

/**
 * Request body for CreateShop. Fields go on the wire in this order: name, classes (int), province,
 * city, district, street, jingdu, weidu, phone, email, qq (int), pic, level (int), then hint. hint
 * has a 4-byte length prefix and the other strings a 2-byte one. ShopDetailSC begins with the same
 * layout.
 */
public static class CreateShopCS
{
	public  String name;

	public  int    classes;

	public  String province;

	public  String city;

	public  String district;

	public  String street;

	public  String jingdu;

	public  String weidu;

	public  String phone;

	public  String email;

	public  int    qq;

	public  String pic;

	public  int    level;

	public  String hint;

	private int arraysize;
	private String_pair spair = new String_pair();

	/**
	 * Writes the fields in the order listed for the class and returns the total bytes. Example
	 * with every string empty: ten 2-byte prefixes, three ints and one 4-byte prefix give 20 + 12
	 * + 4 = 36 bytes.
	 */
	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
	
		// name
		this.spair.len = encode_str2(buffer, this.name, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// The string helpers check their own room, but the int fields need these explicit checks
		// because h2n_32 writes without one.
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CreateShopCS Encode fail: buffer is too short");
		}
		h2n_32(buffer,  classes, offset + size);
		size += 4;
		buffersize -= 4;
		
		// province
		this.spair.len = encode_str2(buffer, this.province, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// city
		this.spair.len = encode_str2(buffer, this.city, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// district
		this.spair.len = encode_str2(buffer, this.district, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// street
		this.spair.len = encode_str2(buffer, this.street, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// jingdu
		this.spair.len = encode_str2(buffer, this.jingdu, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// weidu
		this.spair.len = encode_str2(buffer, this.weidu, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// phone
		this.spair.len = encode_str2(buffer, this.phone, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// email
		this.spair.len = encode_str2(buffer, this.email, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;


		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CreateShopCS Encode fail: buffer is too short");
		}
		h2n_32(buffer,  qq, offset + size);
		size += 4;
		buffersize -= 4;
		
		// pic
		this.spair.len = encode_str2(buffer, this.pic, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CreateShopCS Encode fail: buffer is too short");
		}
		h2n_32(buffer,  level, offset + size);
		size += 4;
		buffersize -= 4;
		
		// hint
		this.spair.len = encode_str4(buffer, this.hint, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		return size;
	}

	/**
	 * Reads the fields in the order Encode wrote them. If an exception stops it partway, the
	 * fields already read hold new values and the later ones keep their old values.
	 */
	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		// name
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.name = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CreateShopCS Decode fail: buffer is too short");
		}
		this.classes = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		// province
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.province = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// city
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.city = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// district
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.district = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// street
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.street = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// jingdu
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.jingdu = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// weidu
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.weidu = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// phone
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.phone = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// email
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.email = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		

		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CreateShopCS Decode fail: buffer is too short");
		}
		this.qq = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		// pic
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.pic = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		

		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CreateShopCS Decode fail: buffer is too short");
		}
		this.level = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		// hint
		this.spair = decode_str4(buffer, buffersize, offset + size);
		this.hint = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		return size;
	}

}

/**
 * Response body for CreateShop: one raw byte, Result, copied without conversion.
 */
public static class CreateShopSC
{
	public  byte   Result;

	private int arraysize;
	private String_pair spair = new String_pair();

	/**
	 * Always writes exactly 1 byte, so with the packs header a whole CreateShop response is 4 + 2
	 * + 4 + 1 = 11 bytes.
	 */
	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(1 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CreateShopSC Encode fail: buffer is too short");
		}
		buffer[offset + size] = this.Result;
		size += 1;
		buffersize -= 1;
		
		return size;
	}

	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(1 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:CreateShopSC Decode fail: buffer is too short");
		}
		this.Result = buffer[offset + size];
		size += 1;
		buffersize -= 1;
		
		return size;
	}

}

/**
 * Request body for GetComment: id, index and num as three 4-byte ints in that order, 12 bytes in
 * all. Each int is checked on its own, so a buffer with 4 to 11 bytes left fails at the first int
 * that does not fit.
 */
public static class GetCommentCS
{
	public  int id;

	public  int index;

	public  int num;

	private int arraysize;
	private String_pair spair = new String_pair();

	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:GetCommentCS Encode fail: buffer is too short");
		}
		h2n_32(buffer,  id, offset + size);
		size += 4;
		buffersize -= 4;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:GetCommentCS Encode fail: buffer is too short");
		}
		h2n_32(buffer,  index, offset + size);
		size += 4;
		buffersize -= 4;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:GetCommentCS Encode fail: buffer is too short");
		}
		h2n_32(buffer,  num, offset + size);
		size += 4;
		buffersize -= 4;
		
		return size;
	}

	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:GetCommentCS Decode fail: buffer is too short");
		}
		this.id = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:GetCommentCS Decode fail: buffer is too short");
		}
		this.index = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:GetCommentCS Decode fail: buffer is too short");
		}
		this.num = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		return size;
	}

}

/**
 * Response body for GetComment: a 2-byte count followed by that many CommentStr entries. comments
 * is a raw ArrayList whose elements Encode casts to CommentStr, so any other element type throws
 * ClassCastException.
 */
public static class GetCommentSC
{
	public  ArrayList comments = new ArrayList();

	private int arraysize;
	private String_pair spair = new String_pair();

	/**
	 * The count is cast to short, keeping its low 16 bits, and the entries follow back to back.
	 * The total is 2 plus each entry's size; for example, two entries of 15 and 20 bytes give 37.
	 */
	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:GetCommentSC Encode fail: buffersize is too short");
		}
		h2n_16(buffer,  (short)this.comments.size(), offset + size);
		size += 2;
		buffersize -= 2;
		
		for(int i = 0; i < this.comments.size(); i++)
		{
			this.spair.len = ((CommentStr)this.comments.get(i)).Encode(buffer, buffersize, offset + size);
			size += this.spair.len;
			buffersize -= this.spair.len;
		}
		
		return size;
	}

	/**
	 * Reads the count as a signed short into arraysize. A count of 0, or one written above 32767
	 * and so read back negative, adds no entries. The list is cleared first so that decoding into
	 * a reused object does not append to old entries.
	 */
	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:GetCommentSC Decode fail: buffersize is too short");
		}
		this.arraysize = n2h_16(buffer, offset + size);
		size += 2;
		buffersize -= 2;

		this.comments.clear();
		for(int i = 0; i < this.arraysize; i++)
		{
			CommentStr stTmp = new CommentStr();
			this.spair.len = stTmp.Decode(buffer, buffersize, offset + size);
			this.comments.add(stTmp);
			size += this.spair.len;
			buffersize -= this.spair.len;
		}
		
		return size;
	}

}

/**
 * Request body for SearchShopByArea: province, city, district and street, each with a 2-byte
 * length, so four empty strings encode to 8 bytes.
 */
public static class SearchShopByAreaCS
{
	public  String province;

	public  String city;

	public  String district;

	public  String street;

	private int arraysize;
	private String_pair spair = new String_pair();

	/**
	 * Every field must be non-null, since getBytes calls s.getBytes on it. Decode must read the
	 * four strings in this same order.
	 */
	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
	
		// province
		this.spair.len = encode_str2(buffer, this.province, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// city
		this.spair.len = encode_str2(buffer, this.city, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// district
		this.spair.len = encode_str2(buffer, this.district, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// street
		this.spair.len = encode_str2(buffer, this.street, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;


		return size;
	}

	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		// province
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.province = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// city
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.city = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// district
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.district = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// street
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.street = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		return size;
	}

}

/**
 * Response body for SearchShopByArea: a 2-byte count and then each Shop in turn, the same layout
 * as the class and distance search responses.
 */
public static class SearchShopByAreaSC
{
	public  ArrayList Shops = new ArrayList();

	private int arraysize;
	private String_pair spair = new String_pair();

	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:SearchShopByAreaSC Encode fail: buffersize is too short");
		}
		h2n_16(buffer,  (short)this.Shops.size(), offset + size);
		size += 2;
		buffersize -= 2;
		
		for(int i = 0; i < this.Shops.size(); i++)
		{
			this.spair.len = ((Shop)this.Shops.get(i)).Encode(buffer, buffersize, offset + size);
			size += this.spair.len;
			buffersize -= this.spair.len;
		}
		
		return size;
	}

	/**
	 * Handles the count as GetCommentSC.Decode does: a signed count, a cleared list, and each Shop
	 * decoded from where the previous one ended.
	 */
	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:SearchShopByAreaSC Decode fail: buffersize is too short");
		}
		this.arraysize = n2h_16(buffer, offset + size);
		size += 2;
		buffersize -= 2;

		this.Shops.clear();
		for(int i = 0; i < this.arraysize; i++)
		{
			Shop stTmp = new Shop();
			this.spair.len = stTmp.Decode(buffer, buffersize, offset + size);
			this.Shops.add(stTmp);
			size += this.spair.len;
			buffersize -= this.spair.len;
		}
		
		return size;
	}

}

/**
 * Request body for SearchShopByClass: only the 4-byte classes value.
 */
public static class SearchShopByClassCS
{
	public  int classes;

	private int arraysize;
	private String_pair spair = new String_pair();

	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:SearchShopByClassCS Encode fail: buffer is too short");
		}
		h2n_32(buffer,  classes, offset + size);
		size += 4;
		buffersize -= 4;
		
		return size;
	}

	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:SearchShopByClassCS Decode fail: buffer is too short");
		}
		this.classes = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		return size;
	}

}

/**
 * Response body for SearchShopByClass. Its layout and rules match SearchShopByAreaSC, and Encode
 * casts each Shops element to Shop.
 */
public static class SearchShopByClassSC
{
	public  ArrayList Shops = new ArrayList();

	private int arraysize;
	private String_pair spair = new String_pair();

	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:SearchShopByClassSC Encode fail: buffersize is too short");
		}
		h2n_16(buffer,  (short)this.Shops.size(), offset + size);
		size += 2;
		buffersize -= 2;
		
		for(int i = 0; i < this.Shops.size(); i++)
		{
			this.spair.len = ((Shop)this.Shops.get(i)).Encode(buffer, buffersize, offset + size);
			size += this.spair.len;
			buffersize -= this.spair.len;
		}
		
		return size;
	}

	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:SearchShopByClassSC Decode fail: buffersize is too short");
		}
		this.arraysize = n2h_16(buffer, offset + size);
		size += 2;
		buffersize -= 2;

		this.Shops.clear();
		for(int i = 0; i < this.arraysize; i++)
		{
			Shop stTmp = new Shop();
			this.spair.len = stTmp.Decode(buffer, buffersize, offset + size);
			this.Shops.add(stTmp);
			size += this.spair.len;
			buffersize -= this.spair.len;
		}
		
		return size;
	}

}

/**
 * Request body for SearchShopByDistance: jingdu and weidu as 2-byte-prefixed strings, then
 * Distance as a 4-byte int. Example: 7-byte and 6-byte strings give 9 + 8 + 4 = 21 bytes.
 */
public static class SearchShopByDistanceCS
{
	public  String jingdu;

	public  String weidu;

	public  int    Distance;

	private int arraysize;
	private String_pair spair = new String_pair();

	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
	
		// jingdu
		this.spair.len = encode_str2(buffer, this.jingdu, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// weidu
		this.spair.len = encode_str2(buffer, this.weidu, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;


		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:SearchShopByDistanceCS Encode fail: buffer is too short");
		}
		h2n_32(buffer,  Distance, offset + size);
		size += 4;
		buffersize -= 4;
		
		return size;
	}

	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		// jingdu
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.jingdu = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// weidu
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.weidu = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		

		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:SearchShopByDistanceCS Decode fail: buffer is too short");
		}
		this.Distance = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		return size;
	}

}

/**
 * Response body for SearchShopByDistance, with the same count-then-Shop layout as the other search
 * responses.
 */
public static class SearchShopByDistanceSC
{
	public  ArrayList Shops = new ArrayList();

	private int arraysize;
	private String_pair spair = new String_pair();

	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:SearchShopByDistanceSC Encode fail: buffersize is too short");
		}
		h2n_16(buffer,  (short)this.Shops.size(), offset + size);
		size += 2;
		buffersize -= 2;
		
		for(int i = 0; i < this.Shops.size(); i++)
		{
			this.spair.len = ((Shop)this.Shops.get(i)).Encode(buffer, buffersize, offset + size);
			size += this.spair.len;
			buffersize -= this.spair.len;
		}
		
		return size;
	}

	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:SearchShopByDistanceSC Decode fail: buffersize is too short");
		}
		this.arraysize = n2h_16(buffer, offset + size);
		size += 2;
		buffersize -= 2;

		this.Shops.clear();
		for(int i = 0; i < this.arraysize; i++)
		{
			Shop stTmp = new Shop();
			this.spair.len = stTmp.Decode(buffer, buffersize, offset + size);
			this.Shops.add(stTmp);
			size += this.spair.len;
			buffersize -= this.spair.len;
		}
		
		return size;
	}

}

/**
 * Shop summary used in the search result lists: id (int), then name, jingdu, weidu and pic with
 * 2-byte lengths, level (int), and hint with a 4-byte length. With every string empty it takes 4 +
 * 8 + 4 + 4 = 20 bytes.
 */
public static class Shop
{
	public  int    id;

	public  String name;

	public  String jingdu;

	public  String weidu;

	public  String pic;

	public  int    level;

	public  String hint;

	private int arraysize;
	private String_pair spair = new String_pair();

	/**
	 * A Shop's size varies with its strings, so the list decoders find where the next Shop starts
	 * only by adding this return value; the field order here must match Decode.
	 */
	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:Shop Encode fail: buffer is too short");
		}
		h2n_32(buffer,  id, offset + size);
		size += 4;
		buffersize -= 4;
		
		// name
		this.spair.len = encode_str2(buffer, this.name, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// jingdu
		this.spair.len = encode_str2(buffer, this.jingdu, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// weidu
		this.spair.len = encode_str2(buffer, this.weidu, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// pic
		this.spair.len = encode_str2(buffer, this.pic, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;


		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:Shop Encode fail: buffer is too short");
		}
		h2n_32(buffer,  level, offset + size);
		size += 4;
		buffersize -= 4;
		
		// hint
		this.spair.len = encode_str4(buffer, this.hint, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		return size;
	}

	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:Shop Decode fail: buffer is too short");
		}
		this.id = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		// name
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.name = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// jingdu
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.jingdu = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// weidu
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.weidu = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// pic
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.pic = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		

		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:Shop Decode fail: buffer is too short");
		}
		this.level = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		// hint
		this.spair = decode_str4(buffer, buffersize, offset + size);
		this.hint = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		return size;
	}

}

/**
 * Request body for ShopDetail: one 4-byte id.
 */
public static class ShopDetailCS
{
	public  int id;

	private int arraysize;
	private String_pair spair = new String_pair();

	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:ShopDetailCS Encode fail: buffer is too short");
		}
		h2n_32(buffer,  id, offset + size);
		size += 4;
		buffersize -= 4;
		
		return size;
	}

	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:ShopDetailCS Decode fail: buffer is too short");
		}
		this.id = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		return size;
	}

}

/**
 * Response body for ShopDetail: the CreateShopCS layout from name through hint, then a 2-byte
 * count and that many CommentStr entries. Example with every string empty and no comments: 36 + 2
 * = 38 bytes.
 */
public static class ShopDetailSC
{
	public  String name;

	public  int    classes;

	public  String province;

	public  String city;

	public  String district;

	public  String street;

	public  String jingdu;

	public  String weidu;

	public  String phone;

	public  String email;

	public  int    qq;

	public  String pic;

	public  int    level;

	public  String hint;

	public  ArrayList comments = new ArrayList();

	private int arraysize;
	private String_pair spair = new String_pair();

	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
	
		// name
		this.spair.len = encode_str2(buffer, this.name, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:ShopDetailSC Encode fail: buffer is too short");
		}
		h2n_32(buffer,  classes, offset + size);
		size += 4;
		buffersize -= 4;
		
		// province
		this.spair.len = encode_str2(buffer, this.province, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// city
		this.spair.len = encode_str2(buffer, this.city, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// district
		this.spair.len = encode_str2(buffer, this.district, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// street
		this.spair.len = encode_str2(buffer, this.street, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// jingdu
		this.spair.len = encode_str2(buffer, this.jingdu, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// weidu
		this.spair.len = encode_str2(buffer, this.weidu, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// phone
		this.spair.len = encode_str2(buffer, this.phone, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// email
		this.spair.len = encode_str2(buffer, this.email, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;


		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:ShopDetailSC Encode fail: buffer is too short");
		}
		h2n_32(buffer,  qq, offset + size);
		size += 4;
		buffersize -= 4;
		
		// pic
		this.spair.len = encode_str2(buffer, this.pic, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:ShopDetailSC Encode fail: buffer is too short");
		}
		h2n_32(buffer,  level, offset + size);
		size += 4;
		buffersize -= 4;
		
		// hint
		this.spair.len = encode_str4(buffer, this.hint, buffersize, offset + size);
		size += this.spair.len;
		buffersize -= this.spair.len;

		// The comment count follows hint, so Decode finds it only after consuming every earlier
		// string length correctly.
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:ShopDetailSC Encode fail: buffersize is too short");
		}
		h2n_16(buffer,  (short)this.comments.size(), offset + size);
		size += 2;
		buffersize -= 2;
		for(int i = 0; i < this.comments.size(); i++)
		{
			this.spair.len = ((CommentStr)this.comments.get(i)).Encode(buffer, buffersize, offset + size);
			size += this.spair.len;
			buffersize -= this.spair.len;
		}

		return size;
	}

	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		// name
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.name = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:ShopDetailSC Decode fail: buffer is too short");
		}
		this.classes = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		// province
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.province = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// city
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.city = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// district
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.district = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// street
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.street = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// jingdu
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.jingdu = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// weidu
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.weidu = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// phone
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.phone = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		// email
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.email = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		

		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:ShopDetailSC Decode fail: buffer is too short");
		}
		this.qq = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		// pic
		this.spair = decode_str2(buffer, buffersize, offset + size);
		this.pic = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		

		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:ShopDetailSC Decode fail: buffer is too short");
		}
		this.level = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		// hint
		this.spair = decode_str4(buffer, buffersize, offset + size);
		this.hint = this.spair.s;
		size += this.spair.len;
		buffersize -= this.spair.len;
		
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:ShopDetailSC Decode fail: buffersize is too short");
		}
		// Same count rules as GetCommentSC: a signed 16-bit count, the list cleared first, and
		// each CommentStr decoded where the previous one ended.
		this.arraysize = n2h_16(buffer, offset + size);
		size += 2;
		buffersize -= 2;
		this.comments.clear();
		for(int i = 0; i < this.arraysize; i++)
		{
			CommentStr stTmp = new CommentStr();
			this.spair.len = stTmp.Decode(buffer, buffersize, offset + size);
			this.comments.add(stTmp);
			size += this.spair.len;
			buffersize -= this.spair.len;
		}
		
		return size;
	}

}

/**
 * Request frame: Len (4), LenCheck (4) and Cmd (2) form a 10-byte header, followed by the body
 * object chosen by Cmd. Only the body for the current Cmd is touched; the other body objects keep
 * whatever they last held.
 */
public static class packc
{
	public  int Len;

	public  int LenCheck;

	public  short Cmd;

	public  CreateShopCS csCreateShop = new CreateShopCS();

	public  SearchShopByAreaCS csSearchShopByArea = new SearchShopByAreaCS();

	public  SearchShopByClassCS csSearchShopByClass = new SearchShopByClassCS();

	public  SearchShopByDistanceCS csSearchShopByDistance = new SearchShopByDistanceCS();

	public  ShopDetailCS csShopDetail = new ShopDetailCS();

	public  CommentCS csComment = new CommentCS();

	public  GetCommentCS csGetComment = new GetCommentCS();

	private int arraysize;
	private String_pair spair = new String_pair();

	/**
	 * Example: Cmd SearchShopByClass gives 10 + 4 = 14 bytes, and 14 is what ends up at index 0.
	 * LenCheck is written exactly as the caller set it.
	 */
	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:packc Encode fail: buffer is too short");
		}
		h2n_32(buffer,  Len, offset + size);
		size += 4;
		buffersize -= 4;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:packc Encode fail: buffer is too short");
		}
		h2n_32(buffer,  LenCheck, offset + size);
		size += 4;
		buffersize -= 4;
		
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:packc Encode fail: buffer is too short");
		}
		h2n_16(buffer,  Cmd, offset + size);
		size += 2;
		buffersize -= 2;
		
		// Cmd is a short compared with int constants. A value outside 1 to 7 skips the body,
		// leaving a frame of just the 10-byte header.
		switch(this.Cmd)
		{
			case command.CreateShop:
				this.spair.len =  this.csCreateShop.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;

			case command.SearchShopByArea:
				this.spair.len =  this.csSearchShopByArea.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;

			case command.SearchShopByClass:
				this.spair.len =  this.csSearchShopByClass.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;

			case command.SearchShopByDistance:
				this.spair.len =  this.csSearchShopByDistance.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;

			case command.ShopDetail:
				this.spair.len =  this.csShopDetail.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;

			case command.Comment:
				this.spair.len =  this.csComment.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;

			case command.GetComment:
				this.spair.len =  this.csGetComment.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;
		}
		
		// Writes the total size at index 0 of buffer, not at offset. With offset 0 this replaces
		// the Len written above, so the sent length matches the bytes encoded while this.Len keeps
		// the caller's value.
		h2n_32(buffer, size, 0);	
		return size;
	}

	/**
	 * Reads Len and LenCheck as stored and returns the bytes actually consumed by header and body.
	 * Neither stored value is compared with buffersize or the returned size here, and an unknown
	 * Cmd returns 10.
	 */
	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:packc Decode fail: buffer is too short");
		}
		this.Len = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:packc Decode fail: buffer is too short");
		}
		this.LenCheck = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:packc Decode fail: buffer is too short");
		}
		this.Cmd = n2h_16(buffer, offset + size);
		size += 2;
		buffersize -= 2;
		
		switch(this.Cmd)
		{
			case command.CreateShop:
				this.arraysize = this.csCreateShop.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;

			case command.SearchShopByArea:
				this.arraysize = this.csSearchShopByArea.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;

			case command.SearchShopByClass:
				this.arraysize = this.csSearchShopByClass.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;

			case command.SearchShopByDistance:
				this.arraysize = this.csSearchShopByDistance.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;

			case command.ShopDetail:
				this.arraysize = this.csShopDetail.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;

			case command.Comment:
				this.arraysize = this.csComment.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;

			case command.GetComment:
				this.arraysize = this.csGetComment.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;
		}
		
		return size;
	}

}

/**
 * Response frame: Len (4), Cmd (2) and ret (4) form a 10-byte header, followed by the body chosen
 * by Cmd from the sc objects. The order differs from packc: there is no check value and Cmd comes
 * before ret.
 */
public static class packs
{
	public  int Len;

	public  short Cmd;

	public  int ret;

	public  CreateShopSC scCreateShop = new CreateShopSC();

	public  SearchShopByAreaSC scSearchShopByArea = new SearchShopByAreaSC();

	public  SearchShopByClassSC scSearchShopByClass = new SearchShopByClassSC();

	public  SearchShopByDistanceSC scSearchShopByDistance = new SearchShopByDistanceSC();

	public  ShopDetailSC scShopDetail = new ShopDetailSC();

	public  CommentSC scComment = new CommentSC();

	public  GetCommentSC scGetComment = new GetCommentSC();

	private int arraysize;
	private String_pair spair = new String_pair();

	/**
	 * Example: Cmd Comment gives 10 + 4 = 14 bytes, and GetComment with an empty list gives 10 + 2
	 * = 12.
	 */
	public int Encode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:packs Encode fail: buffer is too short");
		}
		h2n_32(buffer,  Len, offset + size);
		size += 4;
		buffersize -= 4;
		
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:packs Encode fail: buffer is too short");
		}
		h2n_16(buffer,  Cmd, offset + size);
		size += 2;
		buffersize -= 2;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:packs Encode fail: buffer is too short");
		}
		h2n_32(buffer,  ret, offset + size);
		size += 4;
		buffersize -= 4;
		
		switch(this.Cmd)
		{
			case command.CreateShop:
				this.spair.len =  this.scCreateShop.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;

			case command.SearchShopByArea:
				this.spair.len =  this.scSearchShopByArea.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;

			case command.SearchShopByClass:
				this.spair.len =  this.scSearchShopByClass.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;

			case command.SearchShopByDistance:
				this.spair.len =  this.scSearchShopByDistance.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;

			case command.ShopDetail:
				this.spair.len =  this.scShopDetail.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;

			case command.Comment:
				this.spair.len =  this.scComment.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;

			case command.GetComment:
				this.spair.len =  this.scGetComment.Encode(buffer, buffersize, offset + size);
				size += this.spair.len;
				buffersize -= this.spair.len;
				break;
		}
		
		// As in packc, writes the total at index 0 rather than at offset; with offset 0 this
		// replaces the Len written first.
		h2n_32(buffer, size, 0);	
		return size;
	}

	/**
	 * The body for Cmd is read whatever value ret holds, so every response with a known Cmd must
	 * carry its body bytes for Decode to succeed.
	 */
	public int Decode(byte[] buffer, int buffersize, int offset)
	{
		int size = 0;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:packs Decode fail: buffer is too short");
		}
		this.Len = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		if(2 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:packs Decode fail: buffer is too short");
		}
		this.Cmd = n2h_16(buffer, offset + size);
		size += 2;
		buffersize -= 2;
		
		if(4 > buffersize)
		{
			throw new Communicate_Invalid("Communicate:packs Decode fail: buffer is too short");
		}
		this.ret = n2h_32(buffer, offset + size);
		size += 4;
		buffersize -= 4;
		
		switch(this.Cmd)
		{
			case command.CreateShop:
				this.arraysize = this.scCreateShop.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;

			case command.SearchShopByArea:
				this.arraysize = this.scSearchShopByArea.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;

			case command.SearchShopByClass:
				this.arraysize = this.scSearchShopByClass.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;

			case command.SearchShopByDistance:
				this.arraysize = this.scSearchShopByDistance.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;

			case command.ShopDetail:
				this.arraysize = this.scShopDetail.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;

			case command.Comment:
				this.arraysize = this.scComment.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;

			case command.GetComment:
				this.arraysize = this.scGetComment.Decode(buffer, buffersize, offset + size);
				size += this.arraysize;
				buffersize -= this.arraysize;
				break;
		}
		
		return size;
	}

}



}
