/*
 * Records mono 16-bit PCM at 44100 Hz from the microphone into a temporary raw file, then turns it
 * into a WAV file at the path given to the constructor; it can also join existing WAV files into
 * one. startRecording creates the AudioRecord and a thread that runs recordLoop, which copies
 * bytes to the temp file until the shared volatile flag is cleared. stopRecording must follow: it
 * clears the flag, joins the thread, stops and releases the recorder, then convertToWav puts a
 * 44-byte header in front of the raw data. Every header written here, merged output included,
 * states this same fixed format.
 */
package com.jaldeza.voicerecorder.Custom;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.jaldeza.voicerecorder.util.AppStrings;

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
	/**
	 * Written by the caller's thread and read by the loop thread; volatile makes the cleared value
	 * visible to the loop so that it exits.
	 */
	private volatile boolean recording = false;
	private String outputPath;
	
	short[] buffer;
	
	public AudioRecorder(String parOutputPath) 
	{
		// Three times the platform minimum, in bytes. The same size is given to AudioRecord and
		// used for every read and copy buffer.
		bufferSize = 3 * AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		buffer = new short[bufferSize];
		outputPath = parOutputPath;
	}
	
	// Writes the 44-byte PCM WAV header
	private void writeWavHeader(FileOutputStream parWavOutput, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException
	{
		byte[] header = new byte[44];
		
		header[0] = 'R';
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		// RIFF chunk size, stored little-endian: every byte of the file after its first 8. For
		// 1000 audio bytes it is 1036.
		header[4] = (byte) (totalDataLen & 0xff);
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		header[8] = 'W';
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		header[12] = 'f';
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		// The fmt chunk is 16 bytes long, and format tag 1 marks plain PCM.
		header[16] = 16;
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		header[20] = 1;
		header[21] = 0;
		header[22] = (byte) channels;
		header[23] = 0;
		// Lowest byte first: 44100 is 0xAC44, so the bytes are 0x44, 0xAC, 0, 0.
		header[24] = (byte) (longSampleRate & 0xff);
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		// For mono 16-bit audio at 44100 Hz this is 88200 = 0x15888, stored as 0x88, 0x58, 0x01,
		// 0x00.
		header[28] = (byte) (byteRate & 0xff);
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		// Block align 2 (bytes per mono 16-bit frame) and 16 bits per sample are constants,
		// whatever channels holds.
		header[32] = 2;
		header[33] = 0;
		header[34] = 16;
		header[35] = 0;
		header[36] = 'd';
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		// The data chunk size is the count of raw sample bytes.
		header[40] = (byte) (totalAudioLen & 0xff);
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
		
		parWavOutput.write(header, 0, 44);
	}
	
	private void convertToWav(String rawFile, String wavFile)
	{
		FileInputStream input = null;
		FileOutputStream output = null;
		byte[] data = new byte[bufferSize];
		
		long totalAudioLen = 0;
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = 44100;
		int channels = 1;
		// 44100 samples per second, times 1 channel, times 2 bytes, gives 88200 bytes per second.
		long byteRate = 44100 * channels * 16 / 8;

		try 
		{
			input = new FileInputStream(rawFile);
			output = new FileOutputStream(wavFile);
			
			// The raw file's size is taken before any copying, because the header that states it
			// has to be written first.
			totalAudioLen = input.getChannel().size();
            totalDataLen = totalAudioLen + 36;
            
			writeWavHeader(output, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
			
			int bytesRead;
			// Copies in bufferSize chunks; only bytesRead bytes of the last chunk are written.
			while ((bytesRead = input.read(data)) != -1)
			{
				output.write(data, 0, bytesRead);
			}
			
			input.close();
			output.close();
		} 
		catch (FileNotFoundException e) 
		{
			// Failures are only printed, so the caller gets no sign that the WAV was not written.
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
	
	private String getTempFilePath() 
	{
		// Creates the directory under external storage if it is absent. The returned path is that
		// directory plus the fixed temp name, so every call names the same file.
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath, AppStrings.logTag);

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
	
	private void recordLoop() 
	{
		byte[] data = new byte[bufferSize];
		String filepath = getTempFilePath();
		FileOutputStream output = null;
		
		try {
			// Runs on recordThread. If the temp file cannot be opened, output stays null, the loop
			// is skipped and the thread ends without reading audio.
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
				// Reads up to bufferSize bytes. The flag is checked only between reads, so
				// stopping can lag by one read.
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
						// A failed write is printed and the loop keeps reading, so that chunk is
						// lost.
						e.printStackTrace();
					}
				}
			}
			try 
			{
				// The close happens before stopRecording's join returns, so the temp file is
				// complete when it is converted.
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
		// A new recorder is made on each start, with bufferSize as its buffer size in bytes.
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);

		// The hardware is started only when the recorder is initialized, but the loop thread starts
		// either way.
		if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
			recorder.startRecording();

		recording = true;

		// Reading runs off the caller's thread, so startRecording returns at once.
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
			// All sizes are summed before the output is opened, because the header needs the total
			// before any data.
			for (String file : parFiles) 
			{
				listOfInputfiles.add(new FileInputStream(file));
				input = new FileInputStream(file);
				// Each input counts its size less its 44 header bytes. Inputs of 1044 and 2044
				// bytes give 1000 + 2000 = 3000.
				totalAudioLen += input.getChannel().size() - 44;
				input.close();
			}
			
			output = new FileOutputStream(parMergedFileName);
            
            totalDataLen = totalAudioLen + 36;
            
			writeWavHeader(output, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
			
			for (FileInputStream inputFile : listOfInputfiles)
			{
				// Skips each input's own header, so only samples are appended.
				inputFile.skip(44);
				int bytesRead;
				while ((bytesRead = inputFile.read(data)) != -1)
				{
					output.write(data, 0, bytesRead);
				}
				
				inputFile.close();				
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
		// With no active recorder the thread and recorder steps are skipped, but the temp file is
		// still converted and deleted below.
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

			// Stop is called only on an initialized recorder, matching startRecording, but release
			// always runs.
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
				recorder.stop();

			recorder.release();

			// Clearing both lets a later startRecording begin afresh.
			recorder = null;
			recordThread = null;
		}
		
		// By this point the loop has closed the temp file. It is converted to the output path and
		// then deleted.
		convertToWav(getTempFilePath(), getOutputPath());
		deleteTempFile();
	}
}
