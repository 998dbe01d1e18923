/*
 * Reads and writes PCM WAV files with a fixed 44-byte header through one RandomAccessFile. The
 * one-argument constructor opens a file for reading, parses the header into the public fields, and
 * leaves the position at the first audio byte for read. The four-argument constructor truncates
 * the file and writes a placeholder header, and samples are then appended with write. close or
 * closeWriter seeks back and rewrites the header with sizes taken from the file length.
 */
package com.lorlaro.cradio.player;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFile {
	private final static String tag = "WavFile";
	private RandomAccessFile raf;
	private boolean isWrite = false;
	public int wFormatTag;
	public int nChannels;
	public int nSamplesPerSec;
	public int nAvgBytesPerSec;
	public int nBlockAlign;
	public int wBitsPerSample;
	public int nDataSize;
	public int nWaveSize;
	
	public WavFile(String fileName) throws IOException {
		open(fileName);
	}
	
	public WavFile(String fileName, int channels, int smaplesPerSec, int bitsPerSample) throws IOException {
		open(fileName, channels, smaplesPerSec, bitsPerSample);
	}
	
	public void open(String fileName) throws IOException {
		raf = new RandomAccessFile(fileName, "r");
		int nDataSize_old = 0;
		int nWaveSize_old = 0;
		byte[] header = new byte[44];
		// A file shorter than 44 bytes fails here.
		int len = raf.read(header);
		if (len != header.length) {
			Log.d(tag, "wav header error! len="+len);
			// No header, no format: the file can't be played.
			raf.close();
			throw new IOException("wav header error! len="+len);
		}
		// Fields are little-endian at fixed offsets past the "RIFF" tag: format tag at byte 20,
		// sample rate at 24, data size at 40.
		wFormatTag = getInt(header, 4+16, 2);
		nChannels = getInt(header, 4+18, 2);
		nSamplesPerSec = getInt(header, 4+20, 4);
		nAvgBytesPerSec = getInt(header, 4+24, 4);
		nBlockAlign = getInt(header, 4+28, 2);
		wBitsPerSample = getInt(header, 4+30, 2);
		nDataSize_old = getInt(header, 4+36, 4);
		// Sizes come from the file length rather than the header, whose values are only logged;
		// e.g. a 1044-byte file gives 1000 data bytes and a RIFF size of 1036.
		nDataSize = (int)raf.length() - 44;

		nWaveSize_old = getInt(header, 4, 4);
		nWaveSize = nDataSize + 36;

		Log.d(tag, 
				"wFormatTag="+wFormatTag+", nChannels="+nChannels+", nSamplesPerSec="+nSamplesPerSec
				+", nAvgBytesPerSec="+nAvgBytesPerSec+", nBlockAlign="+nBlockAlign+", wBitsPerSample="+wBitsPerSample
				+", nDataSize="+nDataSize+", nDataSize_old="+nDataSize_old
				+", nWaveSize="+nWaveSize+", nWaveSize_old="+nWaveSize_old
		);
	}

	/**
	 * Assembles num bytes little-endian: bytes 44 AC 00 00 (hex) give 0xAC44 = 44100.
	 */
	public int getInt(byte[] buf, int index, int num) {
		long sum = 0;
		for (int j=0; j<num; j++) {
			sum += ((buf[index + j]&0xff) << (j*8));
		}
		return (int)sum;
	}
	
	public int read(byte[] buffer) throws IOException {
		return raf.read(buffer);
	}
	
	public void open(String fileName, int channels, int smaplesPerSec, int bitsPerSample) throws IOException {
		isWrite = true;
		raf = new RandomAccessFile(fileName, "rw");
		// Existing content is discarded, so the header written next has zero sizes.
		raf.setLength(0);
		nChannels = channels;
		nSamplesPerSec = smaplesPerSec;
		wBitsPerSample = bitsPerSample;
		writeHeader();
	}
	
	public void closeWriter() throws IOException {
		// Rewrites the header with the current sizes but keeps the file open, with the position
		// left just after the header.
		raf.seek(0);
		writeHeader();
	}
	
	public void write(byte[] buffer) throws IOException {
		raf.write(buffer);
	}

	public void write(byte[] buffer, int offset, int count) throws IOException {
		raf.write(buffer, offset, count);
	}

	private void writeHeader() throws IOException {
		int nFileSize = 0;
		wFormatTag = 1;
		// E.g. 2 channels at 44100 Hz and 16 bits give 176400 bytes per second and a 4-byte block.
		nAvgBytesPerSec = nChannels * nSamplesPerSec * wBitsPerSample / 8;
		nBlockAlign = wBitsPerSample / 8 * nChannels;

		nFileSize = (int)raf.length();
		if (nFileSize > 44) {
			nDataSize = nFileSize - 44;
			// The RIFF size counts everything after its own tag and size field: "WAVE", the
			// 24-byte fmt chunk and the data chunk header, i.e. 36 plus the data.
			nWaveSize = 4 + 8+24 + nDataSize; 
		} else {
			nWaveSize = 0;
			nDataSize = 0;
		}

		@SuppressWarnings("unused")
		int m = 0;
		byte[] header = new byte[44];
		header[m++] = 'R'; 
		header[m++] = 'I'; 
		header[m++] = 'F'; 
		header[m++] = 'F'; 
		header[m++] = (byte)nWaveSize;
		header[m++] = (byte)(nWaveSize>>8);
		header[m++] = (byte)(nWaveSize>>16);
		header[m++] = (byte)(nWaveSize>>24);
		header[m++] = 'W'; 
		header[m++] = 'A'; 
		header[m++] = 'V'; 
		header[m++] = 'E'; 
		header[m++] = 'f'; 
		header[m++] = 'm'; 
		header[m++] = 't'; 
		header[m++] = ' '; 
		// The fmt chunk length is 16, and format tag 1 is plain PCM.
		header[m++] = (byte)16;
		header[m++] = 0; 
		header[m++] = 0; 
		header[m++] = 0; 
		header[m++] = (byte)wFormatTag;
		header[m++] = (byte)(wFormatTag>>8);
		header[m++] = (byte)nChannels;
		header[m++] = (byte)(nChannels>>8);
		header[m++] = (byte)nSamplesPerSec;
		header[m++] = (byte)(nSamplesPerSec>>8);
		header[m++] = (byte)(nSamplesPerSec>>16);
		header[m++] = (byte)(nSamplesPerSec>>24);
		header[m++] = (byte)nAvgBytesPerSec;
		header[m++] = (byte)(nAvgBytesPerSec>>8);
		header[m++] = (byte)(nAvgBytesPerSec>>16);
		header[m++] = (byte)(nAvgBytesPerSec>>24);
		header[m++] = (byte)nBlockAlign;
		header[m++] = (byte)(nBlockAlign>>8);
		header[m++] = (byte)wBitsPerSample;
		header[m++] = (byte)(wBitsPerSample>>8);
		header[m++] = 'd'; 
		header[m++] = 'a'; 
		header[m++] = 't'; 
		header[m++] = 'a'; 
		header[m++] = (byte)nDataSize;
		header[m++] = (byte)(nDataSize>>8);
		header[m++] = (byte)(nDataSize>>16);
		header[m++] = (byte)(nDataSize>>24);
		raf.write(header);
	}
	
	public void close() throws IOException {
		if (isWrite) {
			long nFileSize = raf.length();
			if (nFileSize > 44) {
				// An odd data length gets one zero pad byte, since RIFF chunks are word-aligned.
				// The pad is counted in the rewritten size, so 1001 bytes become 1002.
				if ((nFileSize-44)%2==1) {
					raf.writeByte(0);
				}
				raf.seek(0);
				writeHeader();
			}
		}
		raf.close();
	}
	
}
