package com.jaldeza.voicerecorder.Custom;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AudioRecorder 
{
	private AudioRecord recorder = null;
	private int bufferSize = 0;
	private Thread recordThread = null;
	private volatile boolean recording = false;
	private String outputPath;
	
	short[] buffer;
	
	public AudioRecorder(String parOutputPath) 
	{
		// Three times the platform minimum gives the read loop slack. The rate 44100 must match
		// the rate written into the WAV header.
		bufferSize = 3 * AudioRecord.getMinBufferSize(44100, 16, 2);
		buffer = new short[bufferSize];
		outputPath = parOutputPath;
	}
	
	// Writes the 44-byte PCM WAV header
	private void writeWavHeader(FileOutputStream parWavOutput, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException
	{
		// Multi-byte fields are little-endian and keep only the low 32 bits. A rate of 44100
		// (0xAC44) becomes bytes 0x44, 0xAC, 0, 0.
		byte[] Header = new byte[44];
		
		Header[0] = 'R';
		Header[1] = 'I';
		Header[2] = 'F';
		Header[3] = 'F';
		// The RIFF size counts everything after these 8 bytes, so callers pass the audio length
		// plus 36.
		Header[4] = (byte) (totalDataLen & 0xff);
		Header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		Header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		Header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		Header[8] = 'W';
		Header[9] = 'A';
		Header[10] = 'V';
		Header[11] = 'E';
		Header[12] = 'f';
		Header[13] = 'm';
		Header[14] = 't';
		Header[15] = ' ';
		Header[16] = 16;
		Header[17] = 0;
		Header[18] = 0;
		Header[19] = 0;
		Header[20] = 1;
		Header[21] = 0;
		Header[22] = (byte) channels;
		Header[23] = 0;
		Header[24] = (byte) (longSampleRate & 0xff);
		Header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		Header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		Header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		Header[28] = (byte) (byteRate & 0xff);
		Header[29] = (byte) ((byteRate >> 8) & 0xff);
		Header[30] = (byte) ((byteRate >> 16) & 0xff);
		Header[31] = (byte) ((byteRate >> 24) & 0xff);
		// Block align 2 and 16 bits per sample are fixed, so the header is consistent only for
		// mono 16-bit data.
		Header[32] = 2;
		Header[33] = 0;
		Header[34] = 16;
		Header[35] = 0;
		Header[36] = 'd';
		Header[37] = 'a';
		Header[38] = 't';
		Header[39] = 'a';
		Header[40] = (byte) (totalAudioLen & 0xff);
		Header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		Header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		Header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
		
		parWavOutput.write(Header, 0, 44);
	}
	
	/**
	 * Copies the raw PCM temp file behind a header sized from its current length. Errors are
	 * printed, leaving the WAV unwritten or partial.
	 */
	private void convertToWav(String rawFile, String wavFile)
	{
		FileInputStream input = null;
		FileOutputStream output = null;
		byte[] data = new byte[bufferSize];
		
		long totalAudioLen = 0;
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = 44100;
		int channels = 1;
		// 44100 samples/s × 1 channel × 2 bytes gives 88200 bytes per second. One second of audio
		// gives totalAudioLen 88200 and totalDataLen 88236.
		long byteRate = 44100 * channels * 16 / 8;

		try 
		{
			input = new FileInputStream(rawFile);
			output = new FileOutputStream(wavFile);
			
			// The size must be known before any data is copied, because the header comes first.
			totalAudioLen = input.getChannel().size();
            totalDataLen = totalAudioLen + 36;
            
			writeWavHeader(output, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
			
			int bytesRead;
			while ((bytesRead = input.read(data)) != -1)
			{
				output.write(data, 0, bytesRead);
			}
			
			input.close();
			output.close();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private String getOutputPath()
	{
		return outputPath;
	}
	
	/**
	 * Creates the VoiceRecorder directory when it is absent. Every call returns the same path
	 * inside it, so recordLoop, stopRecording and deleteTempFile all use one file.
	 */
	private String getTempFilePath() 
	{
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath, "VoiceRecorder");

		if (!file.exists()) 
		{
			file.mkdirs();
		}
		
		File tempFile = new File(filepath, "record_temp.raw");
		if(tempFile.exists()) 
		{
			tempFile.delete();			
		}

		return (file.getAbsolutePath() + "/record_temp.raw");
	}
	
	/**
	 * Runs on the recorder thread until recording turns false. If the temp file cannot be opened,
	 * nothing is captured.
	 */
	private void recordLoop() 
	{
		byte[] data = new byte[bufferSize];
		String filepath = getTempFilePath();
		FileOutputStream output = null;
		
		try {
			output = new FileOutputStream(filepath);
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		int read = 0;

		if (null != output) 
		{
			while (recording) 
			{
				read = recorder.read(data, 0, bufferSize);

				// A short read fills only part of the buffer, and an error code is negative.
				if (read > 0) 
				{
					try 
					{
						output.write(data, 0, read);
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
			try 
			{
				output.close();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void deleteTempFile()
	{
		File file = new File(getTempFilePath());
		if (file.exists())
		{
			file.delete();
		}
	}

	public void startRecording() 
	{
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, 16, 2, bufferSize);

		int i = recorder.getState();
		// The hardware is started only when getState reports 1, but the loop thread starts either
		// way.
		if (i == 1)
			recorder.startRecording();

		// Set before the thread starts; otherwise recordLoop would see false and return at once.
		recording = true;

		recordThread = new Thread(new Runnable() 
		{

			@Override
			public void run() 
			{
				recordLoop();				
			}
		}, "AudioRecorder Thread");

		recordThread.start();
	}
	
	/**
	 * Writes one WAV whose data is every input's samples (each less its 44-byte header) in list
	 * order. Returns false on any exception, and an output already created may remain partial.
	 */
	public boolean mergeFiles(ArrayList<String> parFiles, String parMergedFileName)
	{
		FileOutputStream output = null;
		FileInputStream input = null;
		ArrayList<FileInputStream> listOfInputfiles = new ArrayList<FileInputStream>();
		
		byte[] data = new byte[bufferSize];
		
		long totalAudioLen = 0;
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = 44100;
		int channels = 1;
		long byteRate = 44100 * channels * 16 / 8;

		try 
		{
			// All inputs are opened and sized before the output is created, so a missing input
			// fails before anything is written.
			for (String lpFile : parFiles) 
			{
				listOfInputfiles.add(new FileInputStream(lpFile));
				input = new FileInputStream(lpFile);
				totalAudioLen += input.getChannel().size() - 44;
				input.close();
			}
			
			output = new FileOutputStream(parMergedFileName);
            
            totalDataLen = totalAudioLen + 36;
            
			writeWavHeader(output, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
			
			for (FileInputStream lpFiles : listOfInputfiles)
			{
				lpFiles.skip(44);
				int bytesRead;
				while ((bytesRead = lpFiles.read(data)) != -1)
				{
					output.write(data, 0, bytesRead);
				}
				
				lpFiles.close();				
			}

			output.close();
			
			return true;
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public void stopRecording() 
	{
		if (null != recorder) 
		{
			// Cleared first, then the loop is waited for, so that its last read and write are done
			// before stop, release and the conversion of the temp file.
			recording = false;
			try 
			{
				recordThread.join();
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}

			int i = recorder.getState();
			if (i == 1)
				recorder.stop();

			recorder.release();

			recorder = null;
			recordThread = null;
		}
		
		// Runs even when no recorder was active. The temp file is deleted only after the
		// conversion has read it.
		convertToWav(getTempFilePath(), getOutputPath());
		deleteTempFile();
	}
}
