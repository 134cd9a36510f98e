package com.ibm.qinggong.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/* 
 * The class will zip the files of a directory into a zip file.
  */
public class Zip
{
	protected String zipFile;		//the zip file name
	protected String path;			//The directory path in zip file
	protected ZipOutputStream zos;
	protected int method;
	
	/**
	 * Creates a Zip sample with no initial settings.
	 */
	public Zip()
	{
		path = "";
        method = ZipOutputStream.DEFLATED;
	}

	/**
	 * Creates a Zip sample with the destination zip file name and path name in zip file.
	 * @param filename the string name of the destination zip file.
	 * @param pathInZip the path name in the zip file.
	 */
	public Zip(String filename, String pathInZip)
	{
		zipFile = filename;
		path = pathInZip;
        method = ZipOutputStream.DEFLATED;
	}	
	
	/**
	 * Sets the path in the zip file
	 */
	public void setPath(String p)
	{
		path = p;
	}

	/**
	 * Gets the path in the zip file
	 */
	public String getPath()
	{
		return path;
	}
	
	/**
	 * Sets the file name of a zip file.
	 */
	 public void setFileName(String name)
	 {
		 zipFile = name;
	 }


	/**
	 * Gets the file name of a zip
	 */
	 public String getFileName()
	 {
		 return zipFile;
	 }

	/**
	 * Sets the compression method for the output
	 * either ZipOutputStream.DEFLATED or ZipOutputStream.STORED
	 */
	 public void setMethod(int m)
	 {
		 method = m;
	 }
	 
	/**
	 * Gets the compression method for the output
	 * either ZipOutputStream.DEFLATED or ZipOutputStream.STORED
	 */
	 public int getMethod()
	 {
		 return method;
	 }
	
	/**
	 * create a zip file from a directory
	 * @param dirName the file path name.
	 */	
	public void zip(String dirName) throws IOException
	{
		zos = new ZipOutputStream(new FileOutputStream(zipFile)); 
		// This applies to every entry; with STORED, ZipOutputStream needs each entry's size and
		// CRC set before it is written (done for each file below).
		zos.setMethod(method);	
		int status = zipOneDirectory(dirName, path.length() == 0 || path.endsWith("/") ? path : path + "/");
		// Closing writes the archive's central directory; a failed zipping is reported after it.
		zos.close();
		if (status != 0)
			throw new IOException("Failed to zip all of " + dirName);
	}	
	
	private int zipOneDirectory(String dirName, String inZipDir)
	{
			// The "/" is added so that child names can be appended directly, e.g. "com" becomes
			// "com/" and then "com/a.txt".
			if (!dirName.endsWith(System.getProperty("file.separator")))
			{
				dirName = dirName + "/";				
			}			
			
			File f = new File(dirName);
			String[] files = null;

			if (f.isDirectory())
			{
				files = f.list();
				// A directory that can't be listed fails like a file that can't be read.
				if (files == null)
					return (-2);
			}else
			{
				// A plain file becomes a one-element listing with an empty name, so the loop below
				// serves both cases; in the zip it goes under its own name.
				files = new String[1];
				files[0] = "";
				inZipDir = inZipDir + f.getName();
			}

			for (int i=0; i < files.length; i++)
			{
				String filePathName = dirName + files[i];
				File singleFile = new File(filePathName);
				// The entry name is the in-zip path followed by the name below the zipped directory,
				// so zipping "com" with the path "com" stores entries under "com/".
				String inZipFilePathName = inZipDir + files[i];

				if (singleFile.isDirectory())
				{
					if (zipOneDirectory(filePathName, inZipFilePathName + "/") != 0)
						return (-2);
				}
				
				ZipEntry ze = new ZipEntry(inZipFilePathName);
				byte[] buffer = new byte[1024];

				try
				{
					// Directories get no entry of their own; only the files inside them, already
					// added by the recursion, appear.
					if (!singleFile.isDirectory())
					{
						if (method == ZipOutputStream.STORED)
						{
							byte[] data = Files.readAllBytes(singleFile.toPath());
							CRC32 crc = new CRC32();
							crc.update(data);
							ze.setSize(data.length);
							ze.setCrc(crc.getValue());
						}
						zos.putNextEntry(ze);
						FileInputStream in = new FileInputStream(filePathName);

						while(in.available() > 0)
						{
							int length = in.read(buffer);
							zos.write(buffer, 0, length);
						}
						in.close();
					}
					zos.closeEntry();
				}
				catch (IOException ioex)
				{
					ioex.printStackTrace();
					// The first I/O error stops the zipping, and zip() throws.
					return (-2);
				}
			}
		return 0;
	}
	
	public static void main(String[] args)
	{
		Zip z = new Zip("test.zip", "com");
		try {
				z.zip("com");
		}catch (IOException e) { System.out.println("zipping exception" + e); }
	}
}
