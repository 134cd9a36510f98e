/*
 * Parses INI-style text into an ordered list of ConfigSection objects and writes them back out.
 * Each section reads its own key lines from a shared reader and hands back the next header line.
 * Lookups by section name ignore case and use the first match. Saving deletes the file when there
 * are no sections.
 */
package app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps sections in file order and allows duplicate names; name lookups return the first one.
 */
public class IniFile {
    String fileName;
    Vector sections = new Vector();
    
    static String copyright = "Copyright Northwind Labs, 1997, 1998, Northwind Labs Confidential";
    
    public IniFile() {
    }
    
    /**
     * If the file cannot be opened, the object is left empty but keeps its file name, so a later
     * save() creates the file.
     */
    public IniFile(String filename) {
    	this();
	    
        fileName = filename;
        
        if (fileName == null) {
            return;
        }

        FileInputStream in = null;
        try {
        	in = new FileInputStream(resolvePath(fileName));
		} catch (Exception e) {
			return;
		}
        
        if (in != null) {
            load(in);
        }
        
        try {
        	in.close();
        } catch (IOException ioex) {
        }
        	
    }
    
    public IniFile(InputStream in) {
    	this();
    	if (in != null) {
    		load(in);
    	}
    }
    
    /**
     * Blank lines are skipped, and any line outside a section that does not start with '[' is
     * discarded. An IOException ends parsing but keeps the sections already read.
     */
    public void load(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        
        String line;
        try {
            line = null;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                
                if (line.charAt(0) == ';' || line.startsWith("//")) {
                    line += "=";
                }
                
                // Each ConfigSection reads its own lines from reader. The line it hands back is taken
                // as the next header if it starts with '[', so back-to-back sections are handled
                // without another readLine.
                while (line != null && line.charAt(0) == '[') {
                	// The name is the trimmed text between '[' and ']', or the rest of the line
                	// when ']' is missing; for example, "[ servers ]" gives "servers".
                	String name;
                	int i = line.indexOf(']');
                	if (i < 0) {
                		name = line.substring(1).trim();
                	} else {
                		name = line.substring(1, i).trim();
                	}
					
                    ConfigSection section = null;
                    sections.addElement(section = new ConfigSection(name, reader));
                    
                    line = section.getLine();
                }
            }
            
        } catch (IOException ioex) {
            return;
        }
    }
    
    public Vector getSections() {
        return sections;
    }
    
    public String getValue(String section, String key) {
        for (int i = 0; i < sections.size(); i++) {
            ConfigSection ini = (ConfigSection) sections.elementAt(i);
            if (ini.getName().equalsIgnoreCase(section)) {
                return ini.getValue(key);
            }
        }
        
        return null;
    }
    
    public ConfigSection getSection(String section) {
        for (int i = 0; i < sections.size(); i++) {
            ConfigSection ini = (ConfigSection) sections.elementAt(i);
            if (ini.getName().equalsIgnoreCase(section)) {
                return ini;
            }
        }
        
        return null;
    }
    
    /**
     * Returns null past the end, but a negative index makes Vector throw.
     */
    public ConfigSection getSectionAt(int index) {
        if (index >= sections.size()) {
            return null;
        } else {
            return (ConfigSection) sections.elementAt(index);
        }
    }
    
    public void putInt(String section, String key, int value) {
        putValue(section, key, String.valueOf(value));
    }
    
    /**
     * Updates the first section whose name matches; otherwise it appends a new section holding
     * just this key.
     */
    public void putValue(String section, String key, String val) {
        int i;
        for (i = 0; i < sections.size(); i++) {
            ConfigSection s = (ConfigSection) sections.elementAt(i);
            if (s.getName().equalsIgnoreCase(section)) {
                s.setValue(key, val);
                return;
            }
        }
        
        if (i >= sections.size()) {
            ConfigSection s = new ConfigSection(section);
            s.setValue(key, val);
            addSection(s);
        }
    }
    
    /**
     * Sets a key of the program's settings, the section "config".
     */
    public void setValue(String key, String val) {
        putValue("config", key, val);
    }
    
    /**
     * Drops the host's entries ("host" or "host:port") from the server list, the section "servers".
     */
    public void removeServer(String host) {
        ConfigSection servers = getSection("servers");
        if (servers == null) {
            return;
        }
        // Values are compared case-insensitively, so "Irc.Example:6667" matches host
        // "irc.example".
        Enumeration e = servers.getKeys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = servers.getValue(key);
            if (value.equalsIgnoreCase(host) || value.toLowerCase().startsWith(host.toLowerCase() + ":")) {
                servers.remove(key);
            }
        }
    }
    
    public void addSection(ConfigSection sec) {
        sections.addElement(sec);
    }
    
    public void removeSection(String section) {
        for (int i = 0; i < sections.size(); i++) {
            ConfigSection ini = (ConfigSection) sections.elementAt(i);
            if (ini.getName().equalsIgnoreCase(section)) {
                sections.removeElementAt(i--);      // the next section moved to i
            }
        }
    }
    
    public void clearSection(String section) {
        for (int i = 0; i < sections.size(); i++) {
            ConfigSection ini = (ConfigSection) sections.elementAt(i);
            if (ini.getName().equalsIgnoreCase(section)) {
                ini.clear();
            }
        }
    }
    
    public void resetSection(ConfigSection section) {
        section.clear();
    }
    
    /**
     * Compares by object identity rather than by name.
     */
    public void removeSectionObject(Object ini) {
        for (int i = 0; i < sections.size(); i++) {
            if (ini == sections.elementAt(i)) {
                sections.removeElementAt(i);
            }
        }
    }
    
    public void removeValue(String section, String key) {
        for (int i = 0; i < sections.size(); i++) {
            ConfigSection ini = (ConfigSection) sections.elementAt(i);
            if (ini.getName().equalsIgnoreCase(section)) {
                ini.remove(key);
            }
        }
    }
    
    /**
     * The section name is matched as a case-sensitive prefix, unlike the other lookups, while the
     * value comparison ignores case.
     */
    public ConfigSection findSectionByValue(String section, String key, String value) {
        for (int i = 0; i < sections.size(); i++) {
            ConfigSection ini = (ConfigSection) sections.elementAt(i);
            String s = null;
            if (ini.getName().startsWith(section)) {
                if ((s = ini.getValue(key)) != null && s.equalsIgnoreCase(value)) {
                    return ini;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Copies key by key into a new section and appends it even if a section of that name already
     * exists here.
     */
    public boolean copySectionFrom(IniFile src, String section) {
        ConfigSection sec = src.getSection(section);
        if (sec == null) {
            return false;
        }
        
        ConfigSection s = new ConfigSection(section);
        
        Enumeration e = sec.getKeys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            s.setValue(key, sec.getValue(key));
        }
        
        addSection(s);
        
        return true;
    }
    
    public int countSectionsWithPrefix(String section) {
        int num = 0;
        
        for (int i = 0; i < sections.size(); i++) {
            if (((ConfigSection) sections.elementAt(i)).getName().startsWith(section)) {
                num++;
            }
        }
        
        return num;
    }
    
    public void save() {
        if (fileName != null) {
            saveFile(fileName);
        }
    }
    
    /**
     * With no sections the file is removed rather than written empty. Write errors are swallowed.
     */
    public void saveFile(String path) {
        File out = new File(resolvePath(path));
        
        if (sections.size() == 0) {
            out.delete();
            return;
        }
        
        FileOutputStream o = null;
        try {
        	o = new FileOutputStream(out);
            write(o);
            
            o.close();
        } catch (IOException e) {
            return;
        }
        
    }
    
    /**
     * Sections are separated by one blank line, with none after the last.
     */
    public void write(OutputStream o) {
        PrintWriter writer = new PrintWriter(o, true);
        
        for (int i = 0; i < sections.size(); i++) {
            ((ConfigSection) sections.elementAt(i)).save(writer);
            if (i < sections.size() - 1) {
                writer.println();
            }
        }
        
        writer.flush();
    }
    
    /**
     * The check runs one way only: each section here must exist in toWhat and agree by sameValues,
     * but extra sections in toWhat are not checked.
     */
    public boolean sameAs(IniFile toWhat) {
        ConfigSection sec1 = null;
        ConfigSection sec2 = null;
        
        for (int i = 0; i < this.sections.size(); i++) {
            sec1 = (ConfigSection) this.sections.elementAt(i);
            sec2 = toWhat.getSection(sec1.getName());
            
            if (sec2 == null) {
                return false;
            } else if (!sec1.sameValues(sec2)) {
                return false;
            }
        }
        
        return true;
    }
    
    public String getFileName() {
        return this.fileName;
    }
    
    public void setFileName(String newName) {
        fileName = newName;
    }
    
    public void deleteFile() {
        File f = new File(resolvePath(fileName));
        if (f.exists()) {
            f.delete();
        }
    }
    
    /**
     * Copies by name through getSection, so sections sharing a name would each be copied from the
     * first of them.
     */
    public IniFile copy() {
        IniFile copy = new IniFile();
        copy.setFileName(this.fileName);
        for (int i = 0; i < this.sections.size(); i++) {
            copy.copySectionFrom(this, ((ConfigSection) sections.elementAt(i)).getName());
        }
        return copy;
    }
    
    /**
     * Returns the path unchanged, so every file operation uses the path as given.
     */
    public static String resolvePath(String path) {
		return path;
    }
    
    public static void main(String args[]) {
    }
}
