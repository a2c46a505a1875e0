/*
 * Decodes bits carried in audio samples, where a 0 is one zero-crossing interval of about gate and
 * a 1 is two shorter intervals, and sends each complete, checked frame to HXPos.mHnd as an Android
 * Message. The streaming input methods (f2f_InputSample, 4, 6 and 7) watch for a signal start,
 * copy the burst into dataSamp, and on its end call JieMa. JieMa runs f2f_InputSample2 over the
 * buffered block. That method removes DC offset, interpolates zero crossings and passes each
 * interval to procjg2, which dispatches on f2f_state to procHead (lead-in and gate), procQianDao
 * (sync) or procData2 (bits into addbit). testr, tpos and lastRecvSeqNo are static, so every
 * instance shares them.
 */
package bt.fsk;

import android.os.Message;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class F2fde5 {

	/**
	 * Result codes held in parseFlag and returned by the input methods; ERROR, declared further
	 * down, is 2.
	 */
	public static final int ERROR_CRC = 3;
	public static final int ERROR_MAC = 4;
	public static final int GOING = 1;
	public static final int OK = 0;
	/**
	 * Lead room before each block: addDataSample stores from this offset and JieMa decodes from
	 * it. It is also the energy-block length in f2f_InputSample4.
	 */
	public static int PRE_BUF_SIZE = 20;
	private static int lastRecvSeqNo = 0;
	private static int maxsample = 44100 * 30;
	/**
	 * Raw capture of every incoming sample, about 30 s at 44100 Hz, later written out by
	 * save30Second.
	 */
	public static short[] testr = new short[maxsample];
	public static int tpos = 0;
	/**
	 * Top-level decoder states: searching for the lead-in, hunting for sync, and reading frame
	 * bits.
	 */
	public final static int F2F_STATE_IDLE = 0;
	public final static int F2F_STATE_QIANDAO = 1;
	public final static int F2F_STATE_DATA = 2;
	public boolean Filter = true;
	private int MAX_SAMPLE = 44100 * 3;
	/**
	 * dataSamp holds one captured burst. FilerdataSamp holds the filtered copy at the same indices
	 * as the buffer given to f2f_InputSample2, so that buffer's positions must stay below
	 * MAX_SAMPLE.
	 */
	private short[] dataSamp = new short[MAX_SAMPLE];
	private short[] FilerdataSamp = new short[MAX_SAMPLE];
	private int dataSampPos = 0;
	public int inputBufCnt = 0;
	public boolean debug = false;
	private int maxSampleValue = 20000;
	private int SilentGate = 10000;
	private int f2f_state = F2F_STATE_IDLE;
	/**
	 * One bit period in hundredths of a sample, since zero positions are scaled by 100. Every bit
	 * test compares intervals with it, and the lead-in detectors adapt it.
	 */
	public int gate = 300;
	public int qdlow = 20;
	public int qdhigh = 300;
	private int LastZeroPos = 0;
	private int f2f_Lead1Cnt = 0;
	private int curBufPos = 0;
	/**
	 * Ring of the last 10 bits seen by procQianDao; bitsPos is the next slot to write.
	 */
	int bits[] = new int[10];
	int bitsPos = 0;
	private int lastJg = 0;
	private boolean findbegin1 = false;
	private int errWrongJgCnt = 0;
	private boolean databegin = false;
	public int parseFlag = GOING;
	private int crcsum = 0;
	private int testrcnt = 0;
	private final int BUFFERD_SAMPLE_CNT = 20;
	private int samples[] = new int[BUFFERD_SAMPLE_CNT];
	private int samplesPos;
	private final int MAX_JG_LIST = 20;
	/**
	 * Ring of the last 20 intervals, with the sample position where each ended. JGListPos is the
	 * current slot.
	 */
	private int JGList[] = new int[MAX_JG_LIST];
	private int JGListRightSamplePos[] = new int[MAX_JG_LIST];
	private int JGListPos = 0;
	private final int CK_BIT_POS_CNT = 20;
	/**
	 * End positions of the intervals that produced the last 20 committed bits. ck_inList searches
	 * it to find where parseBack must rewind.
	 */
	private int RawBitPosInJgList[] = new int[CK_BIT_POS_CNT];
	private int RawBitPosInJgListPos;
	public static final int ERROR = 2;
	/**
	 * Sub-state: 0 and 10 in procQianDao, 100, 110 and 200 in procData2.
	 */
	int state = 100;
	public boolean recvData = false;
	private final int MAX_RDATA_LEN = 600;
	/**
	 * Frame bits packed LSB first into each byte; rdatapos counts bits written.
	 */
	private byte rdata[] = new byte[MAX_RDATA_LEN];
	int rdatapos = 0;
	int GATE0 = 225;
	int GATE1 = 180;
	private int LatestBit8[] = new int[8];
	int LatestBit8Pos = 0;
	int LastByteSpacePad = 0;
	boolean backjgflag = false;
	short[] inputSampleBuf;
	int czbuf[];
	int curBufLen;

	short outczy[] = new short[200];
	int leftlen = 0;
	boolean curbufPosAdjusted;
	int czbufStartPos;
	int iscnt = 0;

	/**
	 * Fills sampleIndex with 0..99 as the x coordinates handed to the interpolator in czBuf.
	 */
	public F2fde5() {
		for (int i = 0; i < sampleIndex.length; i++) {
			sampleIndex[i] = (double) i;
		}
	}

	/**
	 * Amplitude thresholds read only by f2f_InputSample6: max marks loud samples, min marks quiet
	 * ones.
	 */
	public void SetSignalEngGate(int max, int min) {
		maxSampleValue = max;
		SilentGate = min;
	}

	public void setPara(int pgate, int b1low, int b1high) {
		gate = pgate;
		qdlow = b1low;
		qdhigh = b1high;
	}

	/**
	 * Scales all three values; bs 1.5 turns gate 300, qdlow 20, qdhigh 300 into 450, 30, 450.
	 * Repeated calls compound.
	 */
	public void setpara2(double bs) {
		gate = (int) (bs * gate);
		qdlow = (int) (bs * qdlow);
		qdhigh = (int) (bs * qdhigh);

	}

	/**
	 * Same interpolation as f2f_CalZeroPos, but on doubles, using pos as the base and without the
	 * +1 in the divisor.
	 */
	private int f2f_CalZeroPos2(double buf[], int pos) {
		int da = (int) Math.abs(buf[pos - 1]);
		int db = (int) Math.abs(buf[pos]);
		int x;
		if (da + db < 2)
			x = ((pos - 1) * 100) + 50;
		else
			x = ((pos - 1) * 100) + (da * 100) / (da + db);
		return x;

	}

	/**
	 * Linear interpolation of the crossing between samples pos-1 and pos, in hundredths of a
	 * sample from base-1. Example: 300 then -100 with base 50 gives 4900 + 30000/401 = 4974.
	 * Near-zero pairs take the midpoint.
	 */
	private int f2f_CalZeroPos(short buf[], int pos, int base) {
		int da = Math.abs(buf[pos - 1]);
		int db = Math.abs(buf[pos]);
		int x;
		if (da + db < 2)
			x = ((base - 1) * 100) + 50;
		else
			x = ((base - 1) * 100) + (da * 100) / (da + db + 1);
		return x;

	}

	/**
	 * XOR of the bytes; a frame whose check byte makes the XOR zero passes.
	 */
	int f2f_CalCrc(byte[] buf, int startpos, int len) {
		int sum = 0;
		for (int i = startpos; i < startpos + len; i++) {
			sum ^= buf[i];
		}
		return sum;
	}

	public String GetFskDataHex() {
		// Example: rdatapos 96 is 12 bytes, so 9 bytes from rdata[2] are converted. A non-positive
		// length returns an empty string and puts parseFlag back to GOING.
		int dlen = rdatapos / 8 - 3;
		String s;
		if (dlen <= 0) {
			System.out.println("wrong recv data len");
			parseFlag = GOING;
			s = "";
		} else {
			byte[] da = new byte[dlen];
			System.arraycopy(rdata, 2, da, 0, dlen);
			s = Util.BinToHex(da, 0, da.length);
		}
		return s;
	}

	/**
	 * Leaves findbegin1, lastJg, the bit rings and JGListPos untouched; JieMa clears findbegin1
	 * itself.
	 */
	public void f2f_ResetIdle() {
		f2f_state = F2F_STATE_IDLE;
		f2f_Lead1Cnt = 0;
		headbit1cnt = 0;
		headbit0cnt = 0;
		databegin = false;
		state = 100;
		crcsum = 0;
		errWrongJgCnt = 0;
		LastZeroPos = 0;
		parseFlag = GOING;
	}

	private int GetBitInBits(int pos, int step) {
		// Step 1 is the newest bit in the ring, step 10 the oldest.
		return bits[(pos - step + 10) % 10];
	}

	/**
	 * Searches the interval stream for a long run of 1s followed by the sync pattern, then
	 * switches to data decoding with an empty frame.
	 */
	private void procQianDao(int sp) {
		int sum = sp + lastJg;
		if (lastJg != 0) {
			if (!findbegin1) {

				// Pair sum as a percentage of gate. Between 70 and 110 two intervals fill one bit,
				// so a 1 (gate 400, 190+210 gives 100). Between 110 and 250 after over 150 ones,
				// bit-level tracking starts.
				int diff = sum * 100 / (gate);
				if (diff > 70 && diff < 110) {
					headbit1cnt++;
					bits[bitsPos] = 1;
					bitsPos = (bitsPos + 1) % 10;
				} else if (diff >= 110 && diff < 250) {
					if (headbit1cnt > 150) {
						findbegin1 = true;
						state = 0;
					}
				} else {
					headbit1cnt = 0;
				}
			}
		}

		if (findbegin1) {
			switch (state) {
			// A long interval is a 0; a shorter one is held until state 10 sees the next interval.
			case 0:
				if (isBit0(sp)) {
					bits[bitsPos] = 0;
					bitsPos = (bitsPos + 1) % 10;
				} else {
					state = 10;

				}
				break;
			case 10: {

				// A held short interval plus the current one near two periods is read as two 0s.
				// Otherwise the result is one 0 if the current interval is long, else two 1s.
				int diff = sum * 100 / (gate);
				if (diff > 170 && diff < 250) {
					bits[bitsPos] = 0;
					bitsPos = (bitsPos + 1) % 10;
					bits[bitsPos] = 0;
					bitsPos = (bitsPos + 1) % 10;
				} else {
					if (isBit0(sp)) {
						bits[bitsPos] = 0;
						bitsPos = (bitsPos + 1) % 10;
					} else {
						bits[bitsPos] = 1;
						bitsPos = (bitsPos + 1) % 10;
						bits[bitsPos] = 1;
						bitsPos = (bitsPos + 1) % 10;

					}
				}
				state = 0;
				break;
			}
			}

		}

		if (findbegin1) {
			if (headbit1cnt > 150) {
				// Sync is the newest two bits 1,1 with the eight before them all 0. The early
				// return leaves lastJg unchanged.
				if (GetBitInBits(bitsPos, 1) == 1 && GetBitInBits(bitsPos, 2) == 1) {
					sum = 0;
					for (int i = 3; i <= 10; i++)
						sum += GetBitInBits(bitsPos, i);
					if (sum == 0) {
						if (debug)
							System.out.println("data begin" + curBufPos);
						databegin = true;
						rdatapos = 0;
						crcsum = 0;
						f2f_state = F2F_STATE_DATA;
						state = 100;
						return;
					}
				}
			}
		}
		lastJg = sp;
	}

	/**
	 * Pair counters for lead-in tracking; lastTwoJgSum starts at 1 so the first ratio has a
	 * non-zero divisor.
	 */
	private int cntJg = 0, twoJgSum = 0, lastTwoJgSum = 1;

	int cnt2 = 0;

	private final int CZ_N = 3;
	private final int CZ_ON = 25;
	double[] cz2 = new double[40];
	int cz2pos = 0;

	/**
	 * Pairs intervals. When consecutive pair sums agree, it counts a lead-in 1 and pulls gate
	 * toward their mean. After more than 40 in a row, it moves to sync hunting.
	 */
	private void procHead(int sp) {

		cntJg++;

		twoJgSum += sp;

		if (cntJg % 2 == 0) {
			// Example: pairs 500 and 480 give 50000/481 = 103, a match. With gate 300 the new gate
			// is (490+300)/2 = 395.
			int diff = twoJgSum * 100 / (lastTwoJgSum + 1);
			if (diff > 75 && diff < 135) {

				f2f_Lead1Cnt++;
				gate = (((twoJgSum + lastTwoJgSum) / 2) + gate) / 2;

			} else {
				f2f_Lead1Cnt = 0;

			}
			lastTwoJgSum = twoJgSum;
			twoJgSum = 0;

		}

		if (f2f_Lead1Cnt > 40) {
			f2f_state = F2F_STATE_QIANDAO;
		}

	}

	/**
	 * Records which interval produced the bit, then while a frame is open writes it into rdata and
	 * runs the frame checks at fixed bit counts.
	 */
	private void addbit(int bit, int jgpos) {
		RawBitPosInJgList[RawBitPosInJgListPos] = JGListRightSamplePos[jgpos];
		RawBitPosInJgListPos = (RawBitPosInJgListPos + 1) % 20;
		if (debug)
			System.out.println(bit + "  bPos=" + curBufPos);
		if (databegin) {
			if (bit == 1)
				rdata[rdatapos / 8] |= (1 << (rdatapos % 8));
			else
				rdata[rdatapos / 8] &= ~(1 << (rdatapos % 8));
			rdatapos++;

			// After two bytes, the big-endian length is read, with the top bit of byte 0 masked
			// off: 0x01, 0x02 gives 258.
			if (rdatapos == 16) {
				if ((rdata[0] & 0x80) != 0) {
					datalen = (rdata[0] & 0x7F) * 256 + Util.UnB(rdata[1]);
				} else {
					datalen = (Util.UnB(rdata[0]) * 256) + Util.UnB(rdata[1]);
				}
				// Keeps the frame inside the 600-byte rdata.
				if (datalen >= 597) {
					System.out.println("vocdata len error" + datalen);
					parseFlag = ERROR;
					return;
				}

			}

			// By bit 40, byte 2 must equal 0x44.
			if (rdatapos == 40) {
				if (rdata[2] != 0x44) {
					System.out.println("vocdata type error");
					parseFlag = ERROR;
					return;
				}
			}

			if (rdatapos % 8 == 0) {
				if (debug) {
					int pos1 = rdatapos / 8 - 1;
					if (pos1 > 5 && pos1 < 300) {
						int a = Util.UnB(rdata[pos1]);
						int b = Util.UnB(rdata[pos1 - 1]);
						int c = a - b;
						if (c != 1 && c != -255) {
							System.out.println("stop here");
						}
						System.out.println(String.format("==%02x", rdata[rdatapos / 8 - 1]));
					}
				}
				// Running XOR per byte; the end-of-frame test below recomputes it with f2f_CalCrc
				// instead.
				crcsum ^= rdata[rdatapos / 8 - 1];
			}

			// The frame ends after the two length bytes plus datalen bytes; datalen 10 ends at bit
			// 96.
			if (rdatapos == datalen * 8 + 16) {

				int sum = f2f_CalCrc(rdata, 0, datalen + 2);
				if (sum == 0 && datalen > 0 && rdatapos >= 5 * 8) {
					parseFlag = OK;
					recvData = true;
					System.out.println("recv:" + GetFskDataHex());
					testrcnt++;
					// Frames under 7 bytes are marked OK but produce no message.
					if (datalen < 7) {
						return;
					}
					Message msg = new Message();

					// Two sequence fields near the frame end: a 16-bit little-endian one, compared
					// with the previous frame's to spot repeats, and a 32-bit big-endian one.
					HXPos.recvSeqNo2 = Util.UnB(rdata[datalen - 3 - 2])
							+ Util.UnB(rdata[datalen - 3 - 1]) * 256;
					if (HXPos.recvSeqNo2 == lastRecvSeqNo) {
						System.out.println("重复接收");
					} else {
						if (lastRecvSeqNo > HXPos.recvSeqNo2) {
							lastRecvSeqNo = -1;
						}
						lastRecvSeqNo = HXPos.recvSeqNo2;
						System.out.println("接收报文序号:" + HXPos.recvSeqNo2);
						
						HXPos.recvSeqNo = Util.UnB(rdata[datalen - 3]) * 256 * 256 * 256+ Util.UnB(rdata[datalen - 2]) * 256 * 256 + Util.UnB(rdata[datalen - 1]) * 256
								+ Util.UnB(rdata[datalen]);
						System.out.println("接收报文序号:" + HXPos.recvSeqNo);
						// arg2 carries RecvDataLen and obj the copied payload from RecvData.
						msg.arg2 = RecvDataLen();
						msg.what = 0;
						msg.obj = RecvData();
						HXPos.mHnd.sendMessage(msg);
					}

				} else {
					System.out.println("vocdata crc error");
					parseFlag = ERROR_CRC;

				}

			}

		}
	}

	private boolean isBit0(int jg) {
		// Long interval test; gate 400 accepts 321 to 599.
		return jg > gate * 0.8 && jg < gate * 1.5;

	}

	private boolean isBit1(int jg) {
		return jg <= gate * 0.7;
	}

	/**
	 * Looks step entries back in the interval ring, wrapping modulo 20.
	 */
	private int GetJG(int curpos, int step) {
		return JGList[(curpos - step + MAX_JG_LIST) % MAX_JG_LIST];
	}

	private int GetJGRightSamplePos(int curpos, int step) {
		return JGListRightSamplePos[(curpos - step + MAX_JG_LIST) % MAX_JG_LIST];
	}

	/**
	 * Finds the committed bit whose interval ended at pos. It drops the bits written after it,
	 * then writes bitcnt bits from the local bits, highest index first, because parseBack collects
	 * them newest-first. It returns 1 when found.
	 */
	int ck_inList(int pos, int bits, int bitcnt) {
		for (int i = 0; i < CK_BIT_POS_CNT; i++) {
			if (RawBitPosInJgList[i] == pos) {

				int backbitcnt;
				if (i < RawBitPosInJgListPos)
					backbitcnt = RawBitPosInJgListPos - i;
				else
					backbitcnt = RawBitPosInJgListPos - i + CK_BIT_POS_CNT;
				backbitcnt--;
				// Example: write slot 7, match at slot 4 gives backbitcnt 2, so rdatapos drops by
				// 2.
				rdatapos -= backbitcnt;

				System.out.println("modify rdatapos：" + rdatapos);
				// 4800 is the 600-byte rdata in bits.
				if (rdatapos >= 0 && rdatapos < 4800) {

					for (int j = bitcnt - 1; j >= 0; j--) {
						int bit = (bits >> j) & 1;
						if (bit == 1)
							rdata[rdatapos / 8] |= (1 << (rdatapos % 8));
						else
							rdata[rdatapos / 8] &= ~(1 << (rdatapos % 8));
						rdatapos++;
					}
				} else {
					parseFlag = ERROR;
					return 0;
				}

				return 1;
			}
		}
		return 0;
	}

	// Returns -2 on error, otherwise the bit (1 or 0) to add for the current interval
	int parseBack(int jgpos) {

		// Walks the interval ring backward from jgpos, rereading intervals as bits, until
		// ck_inList finds one that was already committed and rewrites from there. Then it returns
		// 0 so the caller adds a 0.
		int bpos = jgpos;
		int bits = 0;
		int bitcnt = 0;

		int unMatchedBitCnt = 0;

		while (bitcnt < 10) {
			int jg = GetJG(bpos, 0);
			int jgrpos = GetJGRightSamplePos(bpos, 0);

			if (ck_inList(jgrpos, bits, bitcnt) == 1) {
				if (parseFlag != ERROR)
					return 0;
				else
					return -2;
			}
			if (parseFlag == ERROR)
				return -2;

			unMatchedBitCnt++;
			if (isBit0(jg)) {
				bits = bits & ~(1 << bitcnt);
				bitcnt++;
				bpos--;
			} else {
				int pjg = GetJG(bpos, 1);
				// Example: gate 400, pjg 300, jg 250 gives 5500/400 = 13 with both over 200.
				// 3000/250 = 12 is not above 15, so jg is a 0.
				if (((pjg + jg) * 10 / gate) >= 13 && jg > gate / 2 && pjg > gate / 2) {
					if (pjg * 10 / jg > 15) {
						return 1;
					} else {
						bits = bits & ~(1 << bitcnt);
						bitcnt++;
						if (ck_inList(jgrpos, bits, bitcnt) == 1) {
							if (parseFlag != ERROR)
								return 0;
							else
								return -2;
						}
						if (parseFlag == ERROR) {
							return -2;
						}
						bpos--;
						unMatchedBitCnt++;
					}
				} else {
					if (pjg > gate && jg < gate / 2 && (pjg * 10 / jg) > 2) {
						return 1;
					} else {
						// Otherwise the pair is two halves of a 1, so the walk steps back past
						// both.
						bits = bits | (1 << bitcnt);
						bitcnt++;
						bpos -= 2;
					}

				}
			}

		}
		return 1;
	}

	public byte[] GetRecvData() {
		// Returns the internal array, so further decoding overwrites what the caller holds.
		return rdata;
	}

	private int datalen;

	public byte[] RecvData() {
		// Payload copy from rdata[4], rdatapos/8 - 9 bytes, clamped at 0. RecvDataLen gives the
		// unclamped count, which can be negative.
		int len = rdatapos / 8 - 9;
		if (len < 0)
			len = 0;
		byte res[] = new byte[len];
		System.arraycopy(rdata, 4, res, 0, len);
		return res;
	}

	public int RecvDataLen() {
		return rdatapos / 8 - 9;
	}

	public boolean IsDataAckPak() {
		// True only when exactly 5 bytes arrived and byte 3 is 0x43.
		return (rdatapos == 40) && (rdata[3] == 0x43);
	}

	public byte GetDataType() {
		return rdata[3];
	}

	public void ClearRecvFlag() {
		// Only the state changes; recvData and parseFlag keep their values.
		f2f_state = F2F_STATE_IDLE;
	}

	public void Reset() {
		parseFlag = GOING;
	}

	public void setInputBuf(short[] buf, int len) {
		this.inputSampleBuf = buf;
		// czbuf gets 39 leading slots plus 11 interpolated points per input sample.
		czbufStartPos = PRE_BUF_SIZE * 2 - 1;
		czbuf = new int[czbufStartPos + len * 11];

	}

	double[] sampleIndex = new double[100];
	YangTiao3 interpolator = new YangTiao3();
	double[] interpXs = new double[100];
	double[] interpYs = new double[100];

	/**
	 * len is an end index, not a count. Each sample from startpos yields 11 values written after
	 * czbufStartPos, so setInputBuf must have sized czbuf first.
	 */
	public int czBuf(short[] buf, int startpos, int len) {
		int czbufpos = czbufStartPos;
		for (int i = startpos; i < len; i++) {
			interpolator.setOriginPnt3(sampleIndex, buf, i, 6);

			interpolator.GetInterpolationPts(11, interpXs, interpYs);
			for (int j = 0; j < 11; j++) {
				czbuf[czbufpos + j] = (int) interpYs[j];
			}
			czbufpos += 11;
		}

		return 0;
	}

	private int headbit0cnt = 0, headbit1cnt = 0;

	/**
	 * Stores each interval in the ring and classifies it against gate. It may wait for one or two
	 * more intervals before committing bits, or call parseBack when the wait proves misaligned.
	 */
	private void procData2(int jg, int jgrpos) {
		if (debug && jgrpos == 2771)
			System.out.println("stop");
		// A zero-length interval aborts the frame.
		if (jg == 0) {
			f2f_ResetIdle();
			parseFlag = ERROR;
			return;
		}

		JGList[JGListPos] = jg;
		JGListRightSamplePos[JGListPos] = jgrpos;
		switch (state) {

		case 100:
			if (isBit0(jg)) {
				addbit(0, JGListPos);
			} else {
				state = 110;
			}
			break;
		case 110: {
			int pjg = GetJG(JGListPos, 1);
			// The pending interval was a 0 by itself. State stays 110 with the current interval
			// pending. Example: gate 400, 300 then 200 gives 15, 300 > 200 and 12.
			if (pjg * 10 / jg >= 14 && pjg > gate / 2 && (pjg + jg) * 10 / gate >= 12) {
				addbit(0, (JGListPos - 1 + MAX_JG_LIST) % MAX_JG_LIST);
				break;
			}
			// The current interval is far longer than the pending one, so earlier bits are reread
			// via parseBack.
			if (jg * 10 / pjg >= 15 && (pjg + jg) * 100 / gate >= 126) {

				int pres = parseBack(JGListPos - 1);
				if (pres == -2) {
					f2f_ResetIdle();
					return;
				} else if (pres == 1) {
					state = 100;
					addbit(1, JGListPos);
					break;
				} else {
					state = 100;
					addbit(0, JGListPos);
					break;
				}
			}
			// Example: gate 400, 190 then 210 gives diff 100, so a single 1.
			int diff = (pjg + jg) * 100 / (gate);
			if (diff > 170 && diff < 220) {
				addbit(0, (JGListPos - 1 + MAX_JG_LIST) % MAX_JG_LIST);
				addbit(0, JGListPos);
			} else if (diff > 120 && pjg > gate * 0.7) {
				state = 200;
				break;
			} else {
				addbit(1, JGListPos);
			}
			state = 100;
			break;
		}
		case 200: {
			int pjg = GetJG(JGListPos, 1);
			int p2jg = GetJG(JGListPos, 2);
			// Three 0s if the last two together are long enough; otherwise a 0 followed by a 1.
			if ((jg + pjg) * 100 / gate >= 130 && jg * 100 / gate >= 63) {
				addbit(0, (JGListPos - 2 + MAX_JG_LIST) % MAX_JG_LIST);
				addbit(0, (JGListPos - 1 + MAX_JG_LIST) % MAX_JG_LIST);
				addbit(0, JGListPos);
			} else {
				addbit(0, (JGListPos - 2 + MAX_JG_LIST) % MAX_JG_LIST);
				addbit(1, JGListPos);
			}
			state = 100;
			break;
		}

		}

		// Advanced after storing, so GetJG(JGListPos, 1) next time returns this interval.
		JGListPos = (JGListPos + 1) % 20;
	}

	private void procjg2(int jg, int jgrpos) {
		if (debug) {
			System.out.println(jg + "," + jgrpos);
			if (jgrpos == 1805) {
				System.out.println("stop here");
			}
		}
		switch (f2f_state) {
		case F2F_STATE_IDLE:

			procHead(jg);
			break;
		case F2F_STATE_QIANDAO:

			procQianDao(jg);
			break;
		case F2F_STATE_DATA:
			procData2(jg, jgrpos);
			if (parseFlag == OK) {

			}
			break;

		default:
			break;
		}

	}

	private boolean lastSaveOk = false;

	/**
	 * Writes samples as little-endian 16-bit PCM to a fixed external-storage file, replacing it.
	 * lastSaveOk is true only if writing and closing both succeed.
	 */
	private void saveSampToFile(short[] sample, int cnt) {
		lastSaveOk = false;
		FileOutputStream fos = null;
		try {

			Date currentTime2 = new Date();
			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMddHHMMSS");
			String fname = "//mnt//sdcard//sec30s.PCM";
			fos = new FileOutputStream(fname);
			DataOutputStream osw = new DataOutputStream(fos);
			byte[] b = new byte[cnt * 2];
			for (int i = 0; i < cnt; i++) {
				b[i * 2] = (byte) (sample[i] & 0x00ff);
				b[i * 2 + 1] = (byte) (sample[i] >> 8);
			}

			osw.write(b);
			osw.close();
			fos.close();
			lastSaveOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Bursts under 1500 samples are dropped. Otherwise it clears sync search state and decodes
	 * from PRE_BUF_SIZE; a failed decode dumps the filtered samples to a file.
	 */
	public void JieMa(short[] sample, int cnt) {
		if (cnt < 1500) {
			f2f_ResetIdle();
		} else {
			LastZeroPos = 0;
			headbit1cnt = 0;
			findbegin1 = false;
			long btime, eTime;
			btime = System.currentTimeMillis();

			f2f_InputSample2(sample, PRE_BUF_SIZE, cnt);
			eTime = System.currentTimeMillis();

			if (parseFlag == OK) {
				headbit1cnt = 0;
				f2f_state = F2F_STATE_IDLE;
			} else {
				saveSampToFile(FilerdataSamp, cnt);
				f2f_ResetIdle();

			}
		}
	}

	private void addDataSample(short samp) {

		// Stops 1000 samples short of the buffer end and counts from PRE_BUF_SIZE.
		if (dataSampPos < MAX_SAMPLE - 1000) {
			int pos = PRE_BUF_SIZE + dataSampPos++;
			if (pos < MAX_SAMPLE)
				dataSamp[pos] = samp;
		} else {
			System.out.println("decode sample buf overflow");
		}
	}

	/**
	 * Streaming detector. In idle it applies the lead-in pairing test to raw zero crossings. It
	 * then measures reference energy over 320 samples and buffers until five quiet 20-sample
	 * blocks or overflow, then calls JieMa.
	 */
	public int f2f_InputSample4(short[] buf, int startpos, int len) {

		curBufPos = startpos;

		while (curBufPos < startpos + len) {
			if (tpos < 480000)
				testr[tpos++] = buf[curBufPos];
			if (f2f_state == F2F_STATE_QIANDAO) {
				addDataSample(buf[curBufPos]);
				signalEngSum += Math.abs(buf[curBufPos]);
				cnt2++;
				if (cnt2 == PRE_BUF_SIZE * 16) {
					// 320 samples divided by 16 gives the mean sum per 20-sample block.
					signalEngSum /= 16;
					System.out.println("engsum=:" + signalEngSum);
					f2f_state = F2F_STATE_DATA;
				}
			} else if (f2f_state == F2F_STATE_DATA) {
				addDataSample(buf[curBufPos]);
				if (dataSampPos >= MAX_SAMPLE - PRE_BUF_SIZE - 1) {
					System.out.println("ytvoc sample overflow");
					JieMa(dataSamp, dataSampPos);
					dataSampPos = 0;
					break;
				} else {
					sigEngSum2 += Math.abs(buf[curBufPos]);
					if (inputBufCnt % PRE_BUF_SIZE == 0) {
						// Example: reference 40000 against a block of 3000 gives 13, above 10, so
						// the block counts as quiet.
						if (signalEngSum / (sigEngSum2 + 1) > 10) {
							sigEndCnt++;
						} else
							sigEndCnt = 0;
						if (sigEndCnt >= 5) {
							System.out.println("signal end at" + inputBufCnt);
							signalEngSum = 0;
							f2f_state = F2F_STATE_IDLE;
							JieMa(dataSamp, dataSampPos);
							dataSampPos = 0;
							break;
						}
						sigEngSum2 = 0;
					}
				}
			}

			if (f2f_state != F2F_STATE_IDLE) {
				inputBufCnt++;
			} else {

				// Reads one sample before curBufPos, so startpos must be at least 1.
				int b1 = buf[curBufPos - 1];
				int b2 = buf[curBufPos];
				// A zero becomes 5 so it counts as positive, and a crossing through zero still
				// shows a sign change.
				if (b1 == 0)
					b1 = 5;
				if (b2 == 0)
					b2 = 5;
				if (b1 * b2 < 0) {
					int zp = f2f_CalZeroPos(buf, curBufPos, inputBufCnt);
					if (LastZeroPos == 0) {
						LastZeroPos = zp;
						inputBufCnt++;
					} else {

						int curSpace = zp - LastZeroPos;
						
						cntJg++;
						twoJgSum += curSpace;
						// Same pairing as procHead, with an 80–120% window and 51 matches needed.
						if (cntJg % 2 == 0) {
							int diff = twoJgSum * 100 / (lastTwoJgSum + 1);
							if (diff > 80 && diff < 120) {
								f2f_Lead1Cnt++;
								gate = (((twoJgSum + lastTwoJgSum) / 2) + gate) / 2;
							} else {
								f2f_Lead1Cnt = 0;
							}
							lastTwoJgSum = twoJgSum;
							twoJgSum = 0;
						}
				
						if (f2f_Lead1Cnt > 50 && f2f_state == F2F_STATE_IDLE) {
							signalEngSum = 0;
							System.out.println("find data:" + inputBufCnt);
							System.out.println("gate=" + gate);
							if (debug && inputBufCnt == 81049) {
								System.out.println("stop");
							}
							f2f_state = F2F_STATE_QIANDAO;
							cnt2 = 0;
							dataSampPos = 0;
							sigEndCnt = 0;
						}


						LastZeroPos = zp;
						inputBufCnt++;

					}

				} else
					inputBufCnt++;

			}
			curBufPos++;

		}
		// Moves the last PRE_BUF_SIZE samples to the front of buf, where a following block written
		// after them finds its look-back sample.
		System.arraycopy(buf, startpos + len - PRE_BUF_SIZE, buf, 0, PRE_BUF_SIZE);
		return parseFlag;
	}

	/**
	 * Needs 800 samples. Removes DC offset in place, optionally smooths, and passes each interval
	 * between interpolated zero crossings to procjg2. It stops at the first OK frame and resets
	 * after any failure.
	 */
	public int f2f_InputSample2(short[] buf, int startpos, int len) {
		int calZeroWindow = 800;
		if (len < calZeroWindow)
			return ERROR;
		if (MoveZero) {
			int sum = 0;

			for (curBufPos = startpos; curBufPos < startpos + calZeroWindow; curBufPos++) {
				sum += buf[curBufPos];
			}
			// The mean of the first 800 samples is taken as the DC offset and subtracted below
			// with clamping.
			zeroValue = sum / calZeroWindow;
		}
		curBufPos = startpos;
		while (curBufPos < startpos + len - 3) {

			if (MoveZero) {
				int temp = buf[curBufPos];
				temp -= zeroValue;
				if (temp < -32767) {
					buf[curBufPos] = -32767;
				} else if (temp > 32767) {
					buf[curBufPos] = 32767;
				} else {
					buf[curBufPos] = (short) temp;
				}
			}
			if (Filter) {
				// Two-tap average; the first sample uses buf[startpos-1].
				FilerdataSamp[curBufPos] = (short) ((buf[curBufPos] + buf[curBufPos - 1]) >> 1);
			} else {
				FilerdataSamp[curBufPos] = buf[curBufPos];
			}
			int b1 = FilerdataSamp[curBufPos - 1];
			int b2 = FilerdataSamp[curBufPos];

			if (b1 == 0)
				b1 = 5;
			if (b2 == 0)
				b2 = 5;

			if (b1 * b2 < 0) {
				int zp = f2f_CalZeroPos(FilerdataSamp, curBufPos, curBufPos);

				// The first crossing only sets the reference.
				if (LastZeroPos == 0) {
					LastZeroPos = zp;
					curBufPos++;
					continue;

				}
				int curSpace = zp - LastZeroPos;
				procjg2(curSpace, curBufPos);
				LastZeroPos = zp;
			}
			curBufPos++;
			if (parseFlag == OK) {
				break;
			} else if (parseFlag != GOING) {
				f2f_ResetIdle();
			}

		}
		return parseFlag;
	}

	/**
	 * Amplitude detector. Over 200 loud samples starts capture, and more than 200 consecutive
	 * quiet samples ends it and calls JieMa.
	 */
	public int f2f_InputSample6(short[] buf, int startpos, int len) {

		for (curBufPos = startpos; curBufPos < startpos + len; curBufPos++) {

			if (tpos < maxsample)
				testr[tpos++] = buf[curBufPos];
			if (f2f_state == F2F_STATE_IDLE) {
				if (buf[curBufPos] > maxSampleValue || buf[curBufPos] < -maxSampleValue) {
					HighEngCnt++;
				}

				if (HighEngCnt > 200) {
					System.out.println("begin at " + inputBufCnt);
					if (debug && inputBufCnt == 472777)
						System.out.println("stop here");
					f2f_state = F2F_STATE_QIANDAO;
					dataSampPos = 0;
				}
			} else if (f2f_state == F2F_STATE_QIANDAO) {
				if (dataSampPos < MAX_SAMPLE - 1000)
					dataSamp[dataSampPos++] = buf[curBufPos];
				if (buf[curBufPos] < SilentGate && buf[curBufPos] > -SilentGate) {
					LowEngCnt++;
				} else
					LowEngCnt = 0;
				if (LowEngCnt > 200) {
					System.out.println("end at " + inputBufCnt);
					System.out.println("data end at " + inputBufCnt + " sample cnt=" + dataSampPos);

					f2f_state = F2F_STATE_IDLE;
					JieMa(dataSamp, dataSampPos);
					HighEngCnt = 0;
				}
			}
			inputBufCnt++;
			// Counters clear every 512 samples, so each threshold must be reached within one such
			// window.
			if ((inputBufCnt & 511) == 511) {
				HighEngCnt = 0;
				LowEngCnt = 0;
			}
		}
		return parseFlag;
	}

	public boolean MoveZero = true;
	public int zeroValue = 0;

	/**
	 * Saves the raw capture, restarts it, and posts message 2 with text saying whether the save
	 * succeeded.
	 */
	public void save30Second() {
		saveSampToFile(testr, tpos);

		tpos = 0;
		System.out.println("save 30 second reccord file");
		Message msg = new Message();
		msg.what = 2;
		msg.obj = "保存30秒录音" + "sec30s.PCM" + (lastSaveOk ? "完成" : "失败");
		HXPos.mHnd.sendMessage(msg);
	}

	private int HighEngCnt = 0, LowEngCnt = 0;
	private int SignalEngGate = 128000;
	int EngCnt = 0;
	int sigEngSum2 = 0;
	int signalEngSum = 0;
	final int ENGCNT = 64;
	int signalEngList[] = new int[ENGCNT];
	int sigEndCnt = 0;
	int sum = 0;

	/**
	 * Energy detector over 63-sample windows. Five consecutive windows above SignalEngGate start
	 * capture, and more than five quiet ones end it and call JieMa.
	 */
	public int f2f_InputSample(short[] buf, int startpos, int len) {
		for (int i = startpos; i < startpos + len; i++) {
			if (tpos < maxsample)
				testr[tpos++] = buf[i];
			signalEngSum += Math.abs(buf[i]);
			cnt2++;
			// cnt2 is reset to 0 here, so each window spans 63 samples.
			if ((cnt2 & 63) == 63) {
				if (signalEngSum > SignalEngGate) {
					HighEngCnt++;
					LowEngCnt = 0;
				} else {
					HighEngCnt = 0;

					LowEngCnt++;
				}
				if (HighEngCnt == 5) {
					f2f_state = F2F_STATE_QIANDAO;
					LowEngCnt = 0;
				}

				if (f2f_state == F2F_STATE_QIANDAO && LowEngCnt > 5) {
					f2f_state = F2F_STATE_IDLE;
					JieMa(dataSamp, dataSampPos);
					dataSampPos = 0;
					HighEngCnt = 0;

				}

				cnt2 = 0;
				signalEngSum = 0;
			}
			if (f2f_state == F2F_STATE_QIANDAO) {
				addDataSample(buf[i]);

			}
			inputBufCnt++;
		}
		return parseFlag;
	}

	/**
	 * Rolling absolute-sum over the last 64 samples, compared with 48000.
	 */
	private boolean Last32EnergySumIsHigh(short samp) {
		boolean res = false;
		signalEngList[EngCnt++ % ENGCNT] = Math.abs(samp);
		sum = 0;
		for (int i = 0; i < ENGCNT; i++) {
			sum += signalEngList[i];
		}

		if (sum > 48000)
			res = true;
		return res;

	}

	private int LastLevel = 0;
	private int LevelSampleCnt = 0;
	private int LastLevelSampleCnt = 0;

	/**
	 * Starts capture when a 64-sample window reaches 48000 energy after more than 100 regular
	 * zero-crossing runs. It ends capture when energy falls below that, then calls JieMa.
	 */
	public int f2f_InputSample7(short[] buf, int startpos, int len) {
		boolean SignalHigh = true;
		for (int i = startpos; i < startpos + len; i++) {
			if (tpos < maxsample)
				testr[tpos++] = buf[i];

			int curLevel = 0;
			signalEngSum += Math.abs(buf[i]);
			cnt2++;
			if (cnt2 >= 64) {
				if (debug) {
					System.out.println(signalEngSum);
				}

				SignalHigh = signalEngSum >= 48000;

				if (!SignalHigh && f2f_state == F2F_STATE_QIANDAO) {
					System.out.println("end1 at " + inputBufCnt + " sum=" + signalEngSum + " cnt=" + dataSampPos);
					f2f_state = F2F_STATE_IDLE;
					JieMa(dataSamp, dataSampPos);
				} else if (headbit1cnt > 100 && SignalHigh && f2f_state == F2F_STATE_IDLE) {

					System.out.println("begin at " + inputBufCnt + " sum=" + signalEngSum);
					f2f_state = F2F_STATE_QIANDAO;
					dataSampPos = 0;
				}

				signalEngSum = 0;
				cnt2 = 0;
			}

			if (buf[i] > 0)
				curLevel = 1;
			LevelSampleCnt++;
			if (curLevel != LastLevel) {
				int diff = Math.abs(LevelSampleCnt - LastLevelSampleCnt);
				if (f2f_state == F2F_STATE_IDLE) {
					// A run of 1–15 samples within 3 of the previous run counts toward
					// headbit1cnt; anything else resets it.
					if (diff < 3 && LevelSampleCnt >= 1 && LevelSampleCnt <= 15) {
						headbit1cnt++;
					} else {
						headbit1cnt = 0;
					}
				}
				LastLevelSampleCnt = LevelSampleCnt;
				LevelSampleCnt = 0;
			}

			if (f2f_state == F2F_STATE_QIANDAO) {
				if (dataSampPos < MAX_SAMPLE - 1000)
					dataSamp[dataSampPos++] = buf[i];
			}
			LastLevel = curLevel;
			inputBufCnt++;
		}

		return parseFlag;
	}
}
