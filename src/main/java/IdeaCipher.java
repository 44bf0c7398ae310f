/**
 * Implements the IDEA block cipher on 8-byte blocks with a 16-byte key, plus helpers to set the
 * key from a string and to decrypt a hex string back to text. crypt pads the input when
 * encrypting, splits it into 8-byte blocks and passes each block separately to cryptBlock.
 * cryptBlock builds the 52 subkeys with expandKey, inverts them with invertKey when decrypting,
 * and applies runRounds. All arithmetic is on 16-bit words: addition mod 2^16, XOR, and mulMod
 * multiplication mod 65537. decrypt uses the key stored by setKey, so setKey must run first.
 */
public class IdeaCipher{

	/**
	 * Set by setKey and read by decrypt.
	 */
	private byte[] key;

	/**
	 * @description
	 * 获取密钥,长度不足16时,进行补零
	 *
	 * @param  key 密钥
	 * @return key byte型密钥数组
	 * */
	public byte[] setKey(String key){
		// Pads with the character '0', not a zero byte, up to 16 characters, or cuts the key to
		// its first 16; e.g. "abc" becomes "abc" followed by thirteen '0' characters.
		int keyLen = key.length();
		if(keyLen < 16){
			for(int i=0;i<16-keyLen;i++){
				key += "0";
			}
		}else{
			key = key.substring(0,16);
		}
		// getBytes uses the platform default charset, so only single-byte characters give exactly
		// 16 bytes.
		this.key = key.getBytes();
		return this.key;
	}

	/**
	 * @description
	 * 解密
	 *
	 * @param  data 待解密的字符串
	 * @return 解密完成的字符串
	 * */
	public String decrypt(String data){
		byte[] keyTmp = null;
		byte[] dataTmp = null;
		String decryptData = "";
		try {
			// data is hex text; its characters become bytes, hexToBytes decodes them to
			// ciphertext, and crypt decrypts with the stored key.
			byte[] plainText = crypt(key, hexToBytes(data.getBytes()),
					false);

			// The last plaintext byte is the pad count written by padBlock: 5 message bytes are
			// padded with three 3s, so the last byte is 3 and 8 - 3 = 5 bytes are kept.
			decryptData= new String(plainText, 0, plainText.length - plainText[plainText.length - 1]);
		} catch (Exception e) {
			// Any failure, such as a bad hex string or no key set, is printed and the empty string
			// is returned.
			e.printStackTrace();
		} finally {
			keyTmp = null;
			dataTmp = null;
		}
		return decryptData;
	}

	/**
	 * @description
	 *
	 * ideaCipher加密或解密内部方法
	 *
	 * @param  keyBytes 16字节密钥
	 * @param  rawData 8字节数据块
	 * @param  enc 是否加密
	 * @return 解密或加密完成的byte型数组
	 * */
	private byte[] cryptBlock(byte[] keyBytes, byte[] rawData, boolean enc) {
		byte[] result = new byte[8];
		// The subkey schedule is rebuilt from the raw key for every block.
		runRounds(selectKey(enc, keyBytes), rawData, result);
		return result;
	}

	/**
	 * @description 从byte数组中取得整型值
	 * */
	private int readWord(byte[] rawData, int offset) {
		// Big-endian unsigned 16-bit read; the masks undo sign extension, e.g. bytes 0x12, 0xAB
		// give 0x12AB.
		return ( ( rawData[offset] << 8) & 0xff00) + (rawData[offset + 1] & 0xff);
	}

	/**
	 * @description 把整型值放入byte数组
	 * */
	private void writeWord(int data, byte[] buffer, int offset) {
		// Big-endian write of the low 16 bits; the byte casts drop any higher bits.
		buffer[offset] = (byte) (data >>> 8);
		buffer[offset + 1] = (byte) data;
	}

	/**
	 * @description IDEA规定的乘法方法:x * y mod 2^16 + 1
	 *
	 * 注意乘零值,进行了65537的处理
	 * */
	private int mulMod(int x, int y) {
		int result;
		// Zero stands for 2^16, and 2^16·y ≡ -y mod 65537, giving 65537 - y; x = 0, y = 1 yields
		// 65536, which the final mask turns into 0, meaning 2^16.
		if(x == 0){
			result = 65537 - y;
		}else if(y == 0){
			result = 65537 - x;
		}else{
			int low = (x * y) & 0xffff;
			// If x*y passes 2^31 the int wraps, but its 32 bits are still the exact product, so
			// the unsigned >>> gives the true high half.
			int high = (x * y) >>> 16;
			// Since 2^16 ≡ -1 mod 65537, the product equals low - high; if that is negative,
			// adding 65537 is the same as adding 1 under the 16-bit mask. Example: 3·32768 =
			// 0x18000 gives low 32768, high 1, result 32767.
			result = low - high + (low < high?1:0);
		}
		return result & 0xffff;
	}

	/**
	 * @description 8轮运算及最后的输出变换
	 * */
	private void runRounds(int[] keys, byte[] rawData, byte[] result) {
		// Each of the 8 rounds uses 6 subkeys and the output step 4, so kCount walks all 52
		// entries and ends at index 51.
		int kCount = 0;
		int x1 = readWord(rawData, 0);
		int x2 = readWord(rawData, 2);
		int x3 = readWord(rawData, 4);
		int x4 = readWord(rawData, 6);

		for (int rounds = 0; rounds < 8; ++rounds) {
			int multRes1 = mulMod(x1, keys[kCount++]);
			// + binds tighter than &, so this is (x2 + key) mod 2^16.
			int addRes1 = x2 + keys[kCount++] & 0xffff;
			int addRes2 = x3 + keys[kCount++] & 0xffff;
			int multRes2 = mulMod(x4, keys[kCount++]);
			int FirstStepResOne = addRes1;
			int FirstStepResTwo = addRes2;
			int FirstStepResThree = addRes2 ^ multRes1;
			int FirstStepResFour = addRes1 ^ multRes2;

			int fs2mul1 = mulMod(FirstStepResThree, keys[kCount++]);
			int fs2add1 = FirstStepResFour + fs2mul1 & 0xffff;
			int fs2mul2 = mulMod(fs2add1, keys[kCount++]);
			int fs2add2 = fs2mul1 + fs2mul2 & 0xffff;
			// x2 and x3 come out crossed each round; the output step reads x3 before x2 to undo
			// the last crossing.
			x1 = multRes1 ^ fs2mul2;
			x4 = multRes2 ^ fs2add2;
			x2 = fs2mul2 ^ FirstStepResTwo;
			x3 = fs2add2 ^ FirstStepResOne;
		}

		writeWord(mulMod(x1, keys[kCount++]), result, 0);
		writeWord(x3 + keys[kCount++] & 0xffff, result, 2);
		writeWord(x2 + keys[kCount++] & 0xffff, result, 4);
		writeWord(mulMod(x4, keys[kCount]), result, 6);
	}

	/**
	 * @description
	 * 密钥扩展,由16字节密钥生成52个16位子密钥
	 *
	 * */
	private int[] expandKey(byte[] rawKeyByte) {
		int[] result = new int[52];
		byte[] tmpRawKey = new byte[16];
		// A shorter key is right-aligned behind zero bytes; for a longer key only the first 16
		// bytes are read.
		if (rawKeyByte.length < 16) {
			System.arraycopy(rawKeyByte, 0, tmpRawKey, tmpRawKey.length
					- rawKeyByte.length, rawKeyByte.length);
			rawKeyByte = tmpRawKey;
		}
		for (int i = 0; i < 8; ++i) {
			result[i] = readWord(rawKeyByte, i * 2);
		}

		// Each group of 8 subkeys is the previous 128 bits rotated left by 25: the low 7 bits of
		// one word shifted up 9, joined to the high 9 bits of the next. Slots 6 and 7 wrap inside
		// the prior group, e.g. i = 14 uses result[7] and result[0].
		for (int i = 8; i < 52; ++i) {
			if ( (i & 7) < 6) {
				result[i] = ( ( (result[i - 7] & 127) << 9) | (result[i - 6] >> 7)) &
						65535;

			} else if ( (i & 7) == 6) {
				result[i] = ( ( (result[i - 7] & 127) << 9) | (result[i - 14] >> 7)) &
						65535;
			} else {
				result[i] = ( ( (result[i - 15] & 127) << 9) | (result[i - 14] >> 7)) &
						65535;
			}
		}
		return result;
	}

	/**
	 * @description 乘法求逆
	 * */
	private int mulInverse(int x) {
		// 0 (meaning 2^16) and 1 are their own inverses.
		if (x < 2) {
			return x;
		}
		int t0 = 1;
		// Extended Euclid against the prime 65537, with coefficients kept mod 2^16; x = 2 gives t1
		// = 32768, y = 1, skips the loop and returns 32769, and 2·32769 ≡ 1.
		int t1 = 65537 / x;
		int y = 65537 % x;
		while (y != 1) {
			int q = x / y;
			x %= y;
			t0 = t0 + t1 * q & 0xffff;
			if (x == 1) {
				return t0;
			}
			q = y / x;
			y %= x;
			t1 = t1 + t0 * q & 0xffff;
		}
		return 1 - t1 & 0xffff;
	}

	/**
	 * @description 加法求逆
	 * */
	private int addInverse(int x) {
		// (0 - x) masked, so 1 gives 65535 and 0 stays 0.
		return 0 - x & 0xffff;
	}

	/**
	 * @description 创建逆密钥
	 * */
	private int[] invertKey(int[] encryptKey) {
		int index = 52;
		int currentRoundIndex = 0;
		// decryptKey is filled from the end while encryptKey is read from the start; the first
		// round's keys, inverted, become the final output keys.
		int[] decryptKey = new int[52];
		int transformRdKey = mulInverse(encryptKey[currentRoundIndex++]);
		int transformY11 = addInverse(encryptKey[currentRoundIndex++]);
		int transformY12 = addInverse(encryptKey[currentRoundIndex++]);
		int transformRdKey2 = mulInverse(encryptKey[currentRoundIndex++]);
		decryptKey[--index] = transformRdKey2;
		decryptKey[--index] = transformY12;
		decryptKey[--index] = transformY11;
		decryptKey[--index] = transformRdKey;
		for (int rdCount = 1; rdCount < 8; ++rdCount) {
			int y11 = encryptKey[currentRoundIndex++];
			int y12 = encryptKey[currentRoundIndex++];
			// The two multiply-add keys of the previous encryption round are reused unchanged.
			decryptKey[--index] = y12;
			decryptKey[--index] = y11;
			y11 = mulInverse(encryptKey[currentRoundIndex++]);
			y12 = addInverse(encryptKey[currentRoundIndex++]);
			int y13 = addInverse(encryptKey[currentRoundIndex++]);
			int y14 = mulInverse(encryptKey[currentRoundIndex++]);
			// In the middle rounds the two additive inverses are stored swapped to match the x2/x3
			// crossing in runRounds; the first and last groups keep their order.
			decryptKey[--index] = y14;
			decryptKey[--index] = y12;
			decryptKey[--index] = y13;
			decryptKey[--index] = y11;
		}
		int y1 = encryptKey[currentRoundIndex++];
		int y2 = encryptKey[currentRoundIndex++];
		decryptKey[--index] = y2;
		decryptKey[--index] = y1;
		// The encryption output keys, inverted, become the first decryption round's keys.
		y1 = mulInverse(encryptKey[currentRoundIndex++]);
		y2 = addInverse(encryptKey[currentRoundIndex++]);
		int y3 = addInverse(encryptKey[currentRoundIndex++]);
		int y4 = mulInverse(encryptKey[currentRoundIndex]);
		decryptKey[--index] = y4;
		decryptKey[--index] = y3;
		decryptKey[--index] = y2;
		decryptKey[--index] = y1;
		return decryptKey;
	}

	/**
	 * @description
	 * 根据加密还是解码选择生成不同的密钥数组
	 * */
	private int[] selectKey(boolean encipher, byte[] rawKeyByte) {
		if (encipher) {
			return expandKey(rawKeyByte);
		}
		else {
			return invertKey(expandKey(rawKeyByte));
		}
	}

	/**
	 * @description
	 * 填充byte数组
	 * */
	private byte[] padBlock(byte[] data, int blockSize) {
		int i;
		int n = data.length;
		// Always adds 1 to blockSize bytes, each equal to the count: 5 bytes with block size 8
		// gives k = 3; 8 bytes gives k = 8 and 16 bytes; empty input gives a full block.
		int k = blockSize - (n % blockSize);
		int m = n + k;
		byte[] dest = new byte[m];
		System.arraycopy(data, 0, dest, 0, n);
		for (i = n; i < m; i++){
			dest[i] = ( (byte) k);
		}
		return dest;
	}

	/**
	 * @description ideaCipher加密或解密（enc = ENCRYPT/DECRYPT）
	 *
	 * @param  key 密钥
	 * @param  data 数据
	 * @param  enc 是否加密
	 * @return ideaCipher加密或解密结果
	 * */
	public byte[] crypt(byte[] key, byte[] data, boolean enc) {

		// A 16-byte key grows to 32 here, but only its first 16 bytes are copied into fixKey; a
		// 10-byte key gets six bytes of 6.
		key = this.padBlock(key, 16);
		if (enc) {
			// Only encryption pads; decryption processes dataLength / 8 whole blocks and leaves
			// stripping to decrypt.
			data = this.padBlock(data, 8);
		}
		int dataLength = data.length;
		int groups = dataLength / 8;
		byte[] result = new byte[dataLength];
		// Blocks are not chained; each uses the same key.
		for (int i = 0; i < groups; ++i) {
			byte[] fixKey = new byte[16];
			byte[] rawData = new byte[8];
			System.arraycopy(key, 0, fixKey, 0, 16);
			System.arraycopy(data, i * 8, rawData, 0, 8);

			System.arraycopy(cryptBlock(fixKey, rawData, enc), 0, result, i * 8, 8);
		}
		return result;
	}

	/**
	 * @description byte[]型16进制转化为byte[]型
	 *
	 * @param  b 待转换的byte型16进制数组
	 * @return 对应的10进制byte数组
	 * */
	public static byte[] hexToBytes(byte[] b) {
		// Two hex digits per byte; an odd length is rejected and a non-hex pair makes parseInt
		// throw NumberFormatException.
		if ( (b.length % 2) != 0) {
			throw new IllegalArgumentException("Length Not Double Num");
		}
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			// Values above 127 wrap in the byte cast: "ff" gives 255, which becomes -1.
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}
}
