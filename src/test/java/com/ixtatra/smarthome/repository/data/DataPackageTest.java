/*
 * Builds command frames with DataPackage and checks their byte layout: one type byte, a four-byte
 * length, a 17-byte device code, the JSON body and a 16-character check at the end. The layout
 * must match what the socket reader expects, so the test reads each part back at the offset the
 * reader uses. The other tests fix the header encoders' byte orders and how the fixed-width fields
 * pad short values and reject long ones.
 */
package com.ixtatra.smarthome.repository.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.ixtatra.smarthome.repository.command.AccountMQListCommand;
import com.ixtatra.smarthome.repository.util.Md5Util;
import com.ixtatra.smarthome.util.JsonUtils;

/** The wire frame as SocketService.sendMessageByOuterNet builds it and SocketService.run() reads it. */
public class DataPackageTest {

	@Test
	public void frameHoldsTypeLengthDeviceJsonAndCheckWhereTheReaderLooks() {
		AccountMQListCommand cmd = new AccountMQListCommand();
		cmd.set_className(AccountMQListCommand.class.getSimpleName());
		cmd.setDeviceCode("13800000001");
		cmd.setAppKey("A001");
		cmd.setSecurity("secret");
		String json = JsonUtils.objectToJson(cmd);
		// The 16-character digest of device code plus app key, with the byte value 1 appended as
		// the text "1", gives exactly the 17 characters that the DeviceCode field holds.
		String device = Md5Util.Md5_16(cmd.getDeviceCode() + cmd.getAppKey()) + (byte) 0x01;

		byte[] frame = new DataPackage(new DataType(0x7e), new DeviceCode(device), new Data(json)).getBytes();

		byte[] jsonBytes = json.getBytes();
		// The length covers the whole frame: 1 type byte + 4 length bytes + 17 device bytes + body
		// + 16 check bytes. The length field stores this total, not the body length alone.
		assertEquals(1 + 4 + 17 + jsonBytes.length + 16, frame.length);
		assertEquals((byte) 0x7e, frame[0]);
		assertArrayEquals(DataHeader.encode4Bytes(frame.length), Arrays.copyOfRange(frame, 1, 5));
		assertEquals(device, new String(frame, 5, 17, StandardCharsets.US_ASCII));
		// The body is everything from offset 22 (1 + 4 + 17) up to the last 16 bytes, so the
		// reader needs no separate body length.
		String read = new String(Arrays.copyOfRange(frame, 22, frame.length - 16));
		assertEquals(json, read);
		Map<String, Object> map = JsonUtils.jsonToMap(read);
		assertEquals("AccountMQListCommand", map.get("_className"));
		assertEquals(1, map.get("resultId"));
		// The trailing check is the 16-character digest of the trimmed JSON body, written as
		// ASCII.
		assertEquals(Md5Util.Md5_16(json.trim()), new String(frame, frame.length - 16, 16, StandardCharsets.US_ASCII));
	}

	@Test
	public void commandIdSentIsTheIdReadBack() {
		AccountMQListCommand cmd = new AccountMQListCommand();
		String json = JsonUtils.objectToJson(cmd);
		assertEquals(cmd.getCommandId(), JsonUtils.jsonToMap(json).get("commandId"));
		assertEquals(cmd.getCommandId(), JsonUtils.jsonToObject(json, AccountMQListCommand.class).getCommandId());
	}

	@Test
	public void encodersFollowTheirByteOrders() {
		assertArrayEquals(new byte[] { 5, 0 }, DataHeader.SJ.getBytes());
		assertArrayEquals(new byte[] { 5, 1 }, DataHeader.ZK.getBytes());
		// encode2Bytes writes 7 into the second byte. Codes above 255 are rejected, as the try
		// block below shows.
		assertArrayEquals(new byte[] { 0, 7 }, DataHeader.encode2Bytes(7));
		// 300 is 0x012C and is stored least significant byte first, so encode4Bytes is
		// little-endian. DataType keeps only the low byte, and 300 & 0xFF is 44.
		assertArrayEquals(new byte[] { 0x2C, 0x01, 0, 0 }, DataHeader.encode4Bytes(300));
		assertEquals(44, new DataType(300).getBytes()[0]);
		try {
			DataHeader.encode2Bytes(256);
			fail("codes above 255 do not fit two groups");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void fixedFieldsPadAndRefuseLongerValues() {
		// A null value encodes as an all-zero buffer of the field's full width (17 or 16 bytes),
		// and a short value such as "a" starts at byte 0.
		assertArrayEquals(new byte[17], new DeviceCode(null).getBytes());
		assertArrayEquals(new byte[16], new Check(null).getBytes());
		assertEquals('a', new Check("a").getBytes()[0]);
		assertEquals(16, Md5Util.Md5_16("13800000001FFFF").length());
		try {
			new DeviceCode("123456789012345678").getBytes();
			fail("18 bytes do not fit the device code");
		} catch (RuntimeException expected) {
		}
		try {
			new Check("12345678901234567").getBytes();
			fail("17 bytes do not fit the check");
		} catch (RuntimeException expected) {
		}
	}
}
