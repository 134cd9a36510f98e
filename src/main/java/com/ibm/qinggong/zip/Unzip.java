package com.ibm.qinggong.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/* 
 * The class will unzip a zip archive into a destination path.
  */
public class Unzip
{
	
	protected String zipFile;		//the zip file name
	protected String path;		//the destination path for files
	
	/**
	 * Creates a Unzip sample with no initial settings.
	 */
	public Unzip()
	{
		path = "";
	}
	
	/**
	 * Creates a Unzip sample with the source zip file name.
	 * @param zipFileName The string name of the source zip file.
	 */
	public Unzip(String zipFileName)
	{
		zipFile = zipFileName;
		path = "";
	}

	/**
	 * Gets the current output path.
	 * @return String The current destination output path.
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Sets the path where the contents of the archive file will be unzipped
	 * to.  The default path is the current working directory.
	 *
	 * @param p The destination path.
	 */
	public void setPath(String p)
	{
		path = p;
		String sep =  System.getProperty("file.separator");
		// Output names are joined by plain concatenation, so the path must end with a separator,
		// e.g. "/tmp/out" becomes "/tmp/out/".
		if( !p.endsWith(sep))
			path = p + sep;
	}
	
	/**
	 * Unzip the source zip file to the destination path.
	 *
	 * @return int -1 if source zip file cannot be opened, -2 if an output file
	 * cannot be created, else the number of entries that failed to be written.
	 */
	public int unzip()
	{
    	ZipEntry entry = null;
    	ZipFile zf = null;
		int failedCount = 0;
		
		try {
			zf = new ZipFile(zipFile);
		} catch (IOException e) {
			return -1;
		}
			
        Enumeration list = zf.entries();
        while (list.hasMoreElements())
        {
            entry = (ZipEntry) list.nextElement();
            String name = entry.getName();
            try {
                // Entries that would land outside the destination, or whose path can't be
                // resolved, are skipped and counted as failed.
                if (!isInsidePath(name))
                {
                    failedCount++;
                    continue;
                }
            } catch (IOException e) {
                failedCount++;
                continue;
            }
            
            // create the parent directories of the entry
            String path2create = path;
            // A name starting with '/' has index 0 and creates no directories here.
            while( (name.indexOf('/')) > 0 )
            {
                int i = name.indexOf('/');
                String n = name.substring(0,i);
                path2create = path2create + n + System.getProperty("file.separator");;
                name = name.substring(i + 1);				
                File newpath2create = new File(path2create);
                if(!newpath2create.exists())
                {
                	newpath2create.mkdir();
                }
            }
            // A folder's own entry ("dir/") has just been created above and has no data.
            if (entry.isDirectory())
                continue;
            FileOutputStream fout = null;
            try {
            	// Any failure to create an output file stops the whole unzip with -2, so later
            	// entries are not written.
            	fout = new FileOutputStream(path + entry.getName());}
            catch (IOException e) {close(zf); return -2;}
            try
            {
                InputStream in = zf.getInputStream(entry);
                byte[] buffer = new byte[1024];
                int bytes_read;
                // read returns -1 at end of stream, which ends the copy.
                while ((bytes_read = in.read(buffer)) > 0)
                {
                    fout.write(buffer, 0, bytes_read);
                }
                in.close();
                fout.close();
            }catch (IOException e) { failedCount++; close(fout); }
        }
		
		close(zf);
		return failedCount;	
	}

	private void close(java.io.Closeable c)
	{
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private boolean isInsidePath(String entryName) throws IOException
	{
		// A path of "" is resolved as the working directory, the same place the relative names
		// below are written to.
		File base = new File(path.length() == 0 ? "." : path).getCanonicalFile();
		// Canonical form resolves ".." and links, so "a/../../x" is judged by where it really
		// lands.
		File target = new File(path + entryName).getCanonicalFile();
		if (target.equals(base))
			return true;
		String basePath = base.getPath();
		// The trailing separator stops a base of "/out" from matching the sibling "/outside/x".
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return target.getPath().startsWith(basePath);
	}
}
