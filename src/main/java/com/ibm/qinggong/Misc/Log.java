package com.ibm.qinggong.Misc;

import java.io.FileWriter;
import java.io.IOException;

/*
 * Log appends text to the end of a file.
 */
public class Log
{
	protected String fileName;		//the log file name

	/**
	 * Creates a Log writing to the given file.
	 * @param filename the path of the log file.
	 */
	public Log(String filename)
	{
		fileName = filename;
	}

	/**
	 * Appends the text to the end of the log file; an error is only printed.
	 * @param text the text to append.
	 */
	public void append(String text)
	{
		try
		{
			FileWriter out = new FileWriter(fileName, true);
			out.write(text);
			out.close();
		}
		catch (IOException e)
		{
			System.out.println("Can't write log file " + fileName + ": " + e);
		}
	}
}
