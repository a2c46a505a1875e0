/*
 * Holds the settings for an audio FSK link: playback and recording sample rates, bit0 counts, mic
 * level, leading length and receive length mode, plus counters for test results. Each constructor
 * overrides the leading settings in order and leaves the rest at their declared defaults. reset
 * restores the seven settings but leaves the counters as they are. makeOneByt packs three of the
 * settings into a single byte.
 */
package bt.fsk;

public class fskPara {

	/**
	 * Mic level codes, which makeOneByt shifts into bits 5 and 6.
	 */
	public static final int V2970mv =1;
	public static final int V1200mv = 2;
	public static final int V0644mv = 3;
	/**
	 * Receive length modes; makeOneByt shifts the chosen value into bit 7.
	 */
	static final int MAX_RECV_LEN512 = 0;
	static final int MAX_RECV_LEN350 = 1;
	public int DevSendBit0Cnt = 18;
	public int MicVol = V2970mv; 
	public int MaxRecvLen = MAX_RECV_LEN512;
	public int QdmLen = 100;
	public int PhoneSendBit0Cnt = 12;
	public int playHZ = 44100;
	public int recHZ = 44100;
	public int ShortDataSuccCnt;
	public int LongDataSuccCnt;
	public int TestCnt;

	public fskPara() {
	}
	
	/**
	 * ShortDataSuccCnt, LongDataSuccCnt and TestCnt are not touched here.
	 */
	public void reset(){
		
		DevSendBit0Cnt = 18;
		MicVol = V2970mv; 
		MaxRecvLen = MAX_RECV_LEN512;
		QdmLen =100;
		PhoneSendBit0Cnt = 12;
		playHZ =  44100;
		recHZ = 44100;
	}
	
	/**
	 * Fields that are not given keep their declared defaults.
	 */
	public fskPara(int micVol, int devSendBit0Cnt) {
		DevSendBit0Cnt = devSendBit0Cnt;;
		MicVol = micVol; 
	}

	public fskPara(int micVol, int devSendBit0Cnt,int maxRecvLen) {
		DevSendBit0Cnt = devSendBit0Cnt;;
		MicVol = micVol; 
		this.MaxRecvLen = maxRecvLen;
	}	
	
	public fskPara(int micVol, int devSendBit0Cnt,int maxRecvLen,int qdmLen) {
		DevSendBit0Cnt = devSendBit0Cnt;;
		MicVol = micVol; 
		this.MaxRecvLen = maxRecvLen;
		this.QdmLen = qdmLen;
	}

	fskPara(int micVol, int devSendBit0Cnt,int maxRecvLen,int qdmLen,int phoneSendBit0Cnt) {
		DevSendBit0Cnt = devSendBit0Cnt;;
		MicVol = micVol; 
		this.MaxRecvLen = maxRecvLen;
		this.QdmLen = qdmLen;
		this.PhoneSendBit0Cnt = phoneSendBit0Cnt;
	}
	
	fskPara(int micVol, int devSendBit0Cnt,int maxRecvLen,int qdmLen,int phoneSendBit0Cnt,int playHz, int recHz) {
		DevSendBit0Cnt = devSendBit0Cnt;;
		MicVol = micVol; 
		MaxRecvLen = maxRecvLen;
		QdmLen = qdmLen;
		PhoneSendBit0Cnt = phoneSendBit0Cnt;
		playHZ = playHz;
		recHZ = recHz;
	}
	
	// packs receive length, mic volume and bit0 count into one config byte
	byte makeOneByt(){
		// With the defaults this gives (0<<7)|(1<<5)|18 = 32|18 = 50. Nothing is masked, so a
		// DevSendBit0Cnt above 31 spills into the mic bits, and MAX_RECV_LEN350 makes the byte
		// negative.
		return (byte)((MaxRecvLen<<7)|(MicVol<<5)|DevSendBit0Cnt);
	}

};
