/*
 * Turns a byte frame into a 16-bit square-wave FSK sample buffer at 44100 Hz. MakeFskBufSampleBuf
 * resets sdata and bufpos, then pushes bits through WriteByte and WriteBit. These append
 * half-cycles, each the negation of the one before, so the waveform stays continuous across bits.
 * A 1 bit uses half-cycles half as long as a 0 bit, so it sounds at twice the frequency. Every
 * Make method refills the same buffer, so sdata must be read up to bufpos before the next build.
 */
package bt.fsk;

public class F2fen2 {
	public byte[] senddata;
	private final double SAMPLEHZ = 44100.0;
	public int bit0_sampleCnt = 8;
	/**
	 * Derived once from the default bit0_sampleCnt. Only setPara keeps the two in step, so
	 * assigning the public bit0_sampleCnt field directly leaves bit 1 timing unchanged.
	 */
	private int bit1_sampleCnt = bit0_sampleCnt/2;
	private final int LEVEL_HIGH = 32000;
	private final int LEVEL_LOW = -32000;
	public final int MAX_FSK_SEND_LEN = 512;
	private final int MAX_SAMPLE_BUF = 132300;
	public static int TAIL1_CNT = 100;
	private int head1Cnt=100;

	public F2fen2() {
		;
	}

	/**
	 * Odd counts round down for bit 1: a PhoneSendBit0Cnt of 7 gives 3 samples per half-cycle.
	 */
	public void setPara(fskPara fp){
		head1Cnt=fp.QdmLen;
		bit0_sampleCnt=fp.PhoneSendBit0Cnt;
		bit1_sampleCnt=bit0_sampleCnt/2;
	}
	
	public int GetDataMSec() {
		return (int) (bufpos * 1000 / SAMPLEHZ);
	}

	public short[] sdata = new short[MAX_SAMPLE_BUF]; // 3 seconds of samples

	public int bufpos = 0; // how many sample points written

	private int lastphase = LEVEL_HIGH;

	public int MakeFskBufSampleBuf(byte[] data) {
		System.out.print("send:"+Util.BinToHex(data, 0, data.length));

		senddata=data;// 保存一份数据。
		if (data.length > MAX_FSK_SEND_LEN) {
			System.out.println(String.format("报文长度超过%d",
					MAX_FSK_SEND_LEN));
			return -1;
		}
		lastphase = LEVEL_HIGH;
		bufpos = 0;
		// 生成信号帧

		int hcnt = this.head1Cnt;
		for (int i = 0; i < hcnt; i++)
			WriteBit(1);
		WriteBit(0);
		WriteBit(1);
		byte[] dlen = new byte[2];
		// Big-endian frame length that counts the 4 sequence bytes sent after the data: 300 data
		// bytes give 304, written as 0x01 0x30.
		dlen[0] = (byte) ((data.length+4) / 0x100);
		dlen[1] = (byte) ((data.length+4) % 0x100);
		WriteByte(dlen[0]);
		WriteByte(dlen[1]);
		byte crc = (byte) (dlen[0] ^ dlen[1]); // 数据段长度Lc的异或校验和

		for (int i = 0; i < data.length; i++) {
			WriteByte(data[i]);
			crc = (byte) (data[i] ^ crc);
		}
		byte[] mac = new byte[4];
		if(data[4]==0x66)// 0x66 frames reuse the current sequence number
		{
			System.arraycopy(Util.HexToBin(String.format("%08x", HXPos.sendPakSeq)), 0, mac, 0, 4);
		}else
		{
			// The sequence number is written big-endian as 4 bytes, taken from its 8-digit hex
			// form, and is then advanced for the next frame.
			System.arraycopy(Util.HexToBin(String.format("%08x", HXPos.sendPakSeq++)), 0, mac, 0, 4);
		}
		System.out.print(Util.B2Hex(mac));
		System.out.print("\n");
		for (int i = 0; i < 4; i++) {
			WriteByte(mac[i]);	
			crc = (byte) (mac[i] ^ crc);
		}
		WriteByte(crc);//写入校验字节

		for (int j = 0; j < TAIL1_CNT; j++)
			WriteBit(1);
		// 补尾
		int addtionBitCnt = ((this.bufpos / HXPos.GetMinPlayBufSize() + 1) * HXPos
				.GetMinPlayBufSize())
				- this.bufpos;
		// 补尾扩展成bit1
		int additonTail1Cnt=addtionBitCnt/(bit1_sampleCnt*2)+bit1_sampleCnt*2; //2*参数中的Bit1的采样点数
		// Padding is sized from the sample gap to the next multiple of HXPos.GetMinPlayBufSize().
		// With bufpos 10000, a size of 4096 and 4 samples per half-cycle, the gap is 2288, giving
		// 2288/8+8 = 294 one bits, or 2352 samples. A bufpos already on a multiple still gets a
		// full extra block as its gap.
		for (int j = 0; j < additonTail1Cnt; j++)
			WriteBit(1);
		return 0;
	}

	private void WriteByte(byte b) {
		for (int i = 0; i < 8; i++) {
			// Bits go out least significant first. The shift sign-extends, but only the low bit is
			// read each round, so exactly the 8 original bits are sent.
			WriteBit(b & 0x01);
			b = (byte) (b >> 1);
		}
	}
	private void print2(int level)
	{
		if(level==LEVEL_HIGH)
		System.out.print("^");
		else
				System.out.print("_");
	}
	/**
	 * Writes one half-cycle at bit-0 width, which the MakeErr methods send as the start marker in
	 * place of the 0,1 pair.
	 */
	private void WriteBitHead0()
	{
		for (int i = 0; i < bit0_sampleCnt; i++)
			sdata[bufpos++] = (short) -lastphase;
		lastphase = sdata[bufpos - 1];
	}
	private void WriteBit(int bit) {
		if (bit == 0) {
			for (int i = 0; i < bit0_sampleCnt; i++)
				sdata[bufpos++] = (short) -lastphase;
			// Flipping lastphase between the two halves makes each bit one full cycle. With the
			// level at +32000 and 8 samples per half, a 0 bit writes 8 samples of -32000, then 8
			// of +32000.
			lastphase = sdata[bufpos - 1];
			for (int i = 0; i < bit0_sampleCnt; i++)
				sdata[bufpos++] = (short) -lastphase;
		} else if (bit == 1) {
			for (int i = 0; i < bit1_sampleCnt; i++)
				sdata[bufpos++] = (short) -lastphase;
			lastphase = sdata[bufpos - 1];
			for (int i = 0; i < bit1_sampleCnt; i++)
				sdata[bufpos++] = (short) -lastphase;
		}
		lastphase = sdata[bufpos - 1];
	}

	public void MakeBit(int len, int bit) {
		// Resets bufpos but keeps lastphase, so the pattern continues from the polarity the
		// previous build ended on.
		bufpos = 0;
		for (int i = 0; i < len; i++)
			WriteBit(bit);
	}

	public void MakeBit10(int len) {
		bufpos = 0;
		for (int i = 0; i < len; i++) {
			WriteBit(0);
			WriteBit(1);
		}
	}

	public int MakeErrCRC(byte[] data) {
		if (data.length > MAX_FSK_SEND_LEN) {
			return -1;
		}
		lastphase = LEVEL_HIGH;
		bufpos = 0;
		// 生成信号帧
		for (int i = 0; i < head1Cnt; i++)
			WriteBit(1);
		WriteBitHead0();
		byte[] dlen = new byte[2];
		dlen[0] = (byte) (data.length / 0x100);
		dlen[1] = (byte) (data.length % 0x100);
		WriteByte(dlen[0]);
		WriteByte(dlen[1]);
		byte crc = (byte) (dlen[0] ^ dlen[1]); // 数据段长度Lc的异或校验和

		for (int i = 0; i < data.length; i++) {
			WriteByte(data[i]);
			crc = (byte) (data[i] ^ crc);
		}
		// Compared with MakeFskBufSampleBuf, the checksum is lowered by 5, and the length field
		// leaves out the sequence bytes, which are not sent.
		WriteByte((byte) (crc-5)); //写入校验错误

		for (int j = 0; j < TAIL1_CNT; j++)
			WriteBit(1);
		return 0;
	}

	public int MakeErrLen(byte[] data) {
		if (data.length > MAX_FSK_SEND_LEN) {
			return -1;
		}
		lastphase = LEVEL_HIGH;
		bufpos = 0;
		// 生成信号帧
		for (int i = 0; i < head1Cnt; i++)
			WriteBit(1);
		WriteBitHead0();
		byte[] dlen = new byte[2];
		// The high length byte comes from data.length+1024 and the low byte is fixed at 0x69: 10
		// data bytes give 0x04 0x69.
		dlen[0] = (byte) ((data.length+1024) / 0x100);
		dlen[1] = 0x69;
		WriteByte(dlen[0]);
		WriteByte(dlen[1]);
		byte crc = (byte) (dlen[0] ^ dlen[1]); // 数据段长度Lc的异或校验和

		for (int i = 0; i < data.length; i++) {
			WriteByte(data[i]);
			crc = (byte) (data[i] ^ crc);
		}
		WriteByte(crc); 

		for (int j = 0; j < TAIL1_CNT; j++)
			WriteBit(1);
		return 0;
	}
	
	public int MakeErrQianDao(byte[] data) {
		if (data.length > MAX_FSK_SEND_LEN) {
			return -1;
		}
		lastphase = LEVEL_HIGH;
		bufpos = 0;
		// 生成信号帧
		byte[] dlen = new byte[2];
		// The preamble is a fixed 50 one bits rather than head1Cnt.
		for (int i = 0; i < 50; i++)
			WriteBit(1);
		WriteBitHead0();
		dlen[0] = (byte) (data.length / 0x100);
		dlen[1] = (byte) (data.length % 0x100);
		WriteByte(dlen[0]);
		WriteByte(dlen[1]);
		byte crc = (byte) (dlen[0] ^ dlen[1]); // 数据段长度Lc的异或校验和

		for (int i = 0; i < data.length; i++) {
			WriteByte(data[i]);
			crc = (byte) (data[i] ^ crc);
		}
		WriteByte(crc);

		for (int j = 0; j < TAIL1_CNT; j++)
			WriteBit(1);
		return 0;
	}
}
