package com.qq.jce.wup;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the WUP request packet of the JCE library (outside code that no registry serves),
 * written from what BaseServiceHelper calls. It keeps the servant name, the function name and the
 * values put under their names (in put order), and encode() writes them in a simple
 * self-describing, length-prefixed form (big-endian, strings as DataOutput UTF):
 *   int length of the rest, servant, function, int entry count, then per entry: name, value.
 *   value = tag byte + data: 0 null; 1 int; 2 long; 3 string; 4 byte[] as int length + bytes;
 *   5 struct: class name, int field count, then per public instance field (by name) name, value.
 * Any object that is not one of those basic types is written as a struct. Another java.* type
 * cannot be encoded, and then encode() returns null.
 */
public class UniPacket {
	private String servantName;
	private String funcName;
	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void setServantName(String servantName) {
		this.servantName = servantName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public void put(String name, Object value) {
		values.put(name, value);
	}

	public byte[] encode() {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(body);
			out.writeUTF(servantName);
			out.writeUTF(funcName);
			out.writeInt(values.size());
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				out.writeUTF(entry.getKey());
				if (!writeValue(out, entry.getValue())) {
					return null;
				}
			}
			out.flush();
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			DataOutputStream head = new DataOutputStream(packet);
			head.writeInt(body.size());
			body.writeTo(head);
			head.flush();
			return packet.toByteArray();
		} catch (IOException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	private static boolean writeValue(DataOutputStream out, Object value) throws IOException, IllegalAccessException {
		if (value == null) {
			out.writeByte(0);
		} else if (value instanceof Integer) {
			out.writeByte(1);
			out.writeInt((Integer) value);
		} else if (value instanceof Long) {
			out.writeByte(2);
			out.writeLong((Long) value);
		} else if (value instanceof String) {
			out.writeByte(3);
			out.writeUTF((String) value);
		} else if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			out.writeByte(4);
			out.writeInt(bytes.length);
			out.write(bytes);
		} else if (value.getClass().getName().startsWith("java.")) {
			return false;
		} else {
			List<Field> fields = new ArrayList<Field>();
			for (Field field : value.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					fields.add(field);
				}
			}
			Collections.sort(fields, new Comparator<Field>() {
				public int compare(Field a, Field b) {
					return a.getName().compareTo(b.getName());
				}
			});
			out.writeByte(5);
			out.writeUTF(value.getClass().getName());
			out.writeInt(fields.size());
			for (Field field : fields) {
				out.writeUTF(field.getName());
				if (!writeValue(out, field.get(value))) {
					return false;
				}
			}
		}
		return true;
	}
}
