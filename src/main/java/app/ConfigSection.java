package app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the ConfigSection class
 *
 * a representation of a section in a a config file
 */

public class ConfigSection implements Cloneable {

    static String copyright = "Copyright Example Corp., 1997, 1998, Example Confidential";

    /** a hash table of name value pairs */
    protected Hashtable table;

    /** the section name */
    private String name;

    /** the last line read from the config file */
    private String line;

    /**
     * constructs a new ConfigSection object with a given name
     * <p>
     * @param a_name the name of this section
     */
    public ConfigSection(String a_name) {
        name = a_name;
        table = new Hashtable();
    }

    /**
     * constructs a new ConfigSection object with a given name and fills the mapping
     * with the name value pairs from the BufferedReader until the next section is encountered
     * <p>
     * @param a_name the name used to describe this section
     * @param br the {@link java.io.BufferedReader} to read the file from
     */
    public ConfigSection(String a_name, BufferedReader br) {
        this(a_name);
        load(br);
    }

    /**
     * constructs a new ConfigSection object with the name value pairs from the BufferedReader until the next section is encountered
     * <p>
     * @param br the {@link java.io.BufferedReader} to read the file from
     */
    public ConfigSection(BufferedReader br) {
        // The name stays null until setName is called, so save would write the header from a null
        // name.
        table = new Hashtable();
        load(br);
    }

    /**
     * loads the name value pairs from the BufferedReader until the next section is encountered
     * <p>
     * @param br the {@link java.io.BufferedReader} to read the file from
     */
    private void load(BufferedReader br) {
        // Reads until end of input or a line starting with '['. That header line is left in line
        // for getLine, so the caller can start the next section from it. An IOException ends
        // loading quietly and keeps the pairs already read.
        try {
            String value, key = null;

            //read lines until the next section
            while ((line = br.readLine()) != null) {
                // Trimming lets indented headers be found and lets lines of only spaces count as
                // blank.
                line = line.trim();
                //if the line is blank, skip it
                if (line.length() == 0)
                    continue;
                //return if a new section is found
                else if (line.charAt(0) == '[')
                    return;
                else {
                    //split the line into a name and a value
                    StringTokenizer st = new StringTokenizer(line, "=");

                    // comment lines get a trailing '=' on the stored line
                    if (line.charAt(0) == ';' || line.startsWith("//")) {
                        line = line + "=";
                    }

                    //get the name and value (if any)
                    if (st.hasMoreTokens())
                        key = st.nextToken().trim();

                    // The key is the text before the first '='. A later line with the same key
                    // replaces the earlier value. Comment lines starting with ';' or "//" are
                    // stored as keys too, e.g. "; note" gives key "; note" with value "".
                    if (st.hasMoreTokens())
                        value = st.nextToken("").substring(1).trim();
                    else
                        value = "";

                    //add them to the table if the name is not null
                    if (key != null)
                        table.put(key, value);
                }
            }
        } catch (IOException ioe) {}

        return;
    }

    /**
     * clears the table for this ConfigSection
     *
     */
    public void clear() {
        table.clear();
    }

    /**
     * gets an enumeration for the key set of the table
     * <p>
     * @return an enumeration for the key set
     */
    public Enumeration getKeys() {
        return table.keys();
    }

    /**
     * gets an enumeration for the values of the table
     * <p>
     * @return an enumeration for the values
     */
    public Enumeration getValues() {
        return table.elements();
    }

    /**
     * saves the section with the name value pairs to a PrintWriter
     * <p>
     * @param pw the PrintWriter to send the section too
     */
    protected void save(PrintWriter pw) {
        // Hashtable keys come back in no fixed order, so sections are not written in file order.
        String key, value = null;
        Enumeration e = table.keys();
        Object element = null;

        pw.println("[" + name + "]");

        while (e.hasMoreElements()) {
            element = e.nextElement();

            //account for commented key value pairs
            if ((key = (String)element).charAt(0) == ';' || key.startsWith("//"))  {
                value = (String)table.get(element);
                if (value.length() > 0)
                    value = "= " + value;
                pw.println(padRight(key, 16) + value);
            } else {
                pw.println(padRight(key, 16) + "= " + table.get(element));
            }
        }
    }

    /**
     * gets the name of this ConfigSection
     * <p>
     * @return this ConfigSection's name
     */
    public String getName() {
        return name;
    }

    /**
     * sets the name of this ConfigSection
     * <p>
     * @param a_name this ConfigSection's name
     */
    public void setName(String a_name) {
        name = a_name;
    }

    /**
     * gets the value associated with the passed key
     * <p>
     * @param key the key used to associate with the value
     * @return the value associated with the key
     */
    public String getValue(String key) {
        return (String)table.get(key);
    }

    /**
     * sets the value associated with the passed key
     * <p>
     * @param key the key used to associate with the value
     * @param value the value to be associated with the key
     */
    public void setValue(String key, String value) {
        //overwrite if the value if the value already exists
        if (table.get(key) != null)
            table.remove(key);

        //add the new value
        table.put(key, value);
    }

    /**
     * removes a key,value pair
     * <p>
     * @param key the key to remove
     */
    public void remove(String key) {
        //remove it if it exists
        if (table.get(key) != null)
            table.remove(key);
    }

    /**
     * pads the key so that saved values line up
     * <p>
     * @param key the key to pad
     * @param size the quantity to pad
     * @return the padded key
     */
    private String padRight(String key, int size) {
        // Pads keys shorter than size with spaces up to size, e.g. "port" at size 16 gets 12
        // spaces. Keys of size characters or more are returned unchanged. The "< 24" test keeps
        // the substring inside the 24-space pad.
        String spaces = "                        "; //must be 24 spaces
        return (size - key.length() < 24 && size > key.length()) ? key+spaces.substring(0, size-key.length()) : key;
    }

    /**
     * returns the last line read from the config file
     * <p>
     * @return this section's line info
     */
    public String getLine() {
        // After a load this is the header that stopped it, or null if input ran out first.
        return line;
    }

    /**
     * compares this table's values to those of another
     * <p>
     * @param cs the other ConfigSection
     * @return true if they both have same values
     */
    public boolean sameValues(ConfigSection cs) {
        // Only this section's keys are checked, so keys found only in cs are ignored.
        // a.sameValues(b) and b.sameValues(a) can differ.
        Enumeration keys = table.keys();
        String key = null;

        while(keys.hasMoreElements()) {
            if(!getValue(key=(String)keys.nextElement()).equals(cs.getValue(key)))
                return false;
        }

        return true;
    }

    /**
     * gets a vector of the keys that differ between this ConfigSection's
     * table and another
     * <p>
     * @return a vector of keys that differ
     */
    public Vector diffKeys(ConfigSection cs) {
        // Like sameValues, this looks only at this section's keys. A key that cs lacks counts as
        // different.
        Enumeration keys = table.keys();
        Vector differences = new Vector();
        String key = null;

        while(keys.hasMoreElements()) {
            if(!getValue(key=(String)keys.nextElement()).equals(cs.getValue(key)))
                differences.addElement(key);
        }

        return differences;
    }

    /**
     * creates a shallow copy of this ConfigSection
     * <p>
     * @return a copy of this ConfigSection, or null if cloning fails
     */
    public Object copy() {
        // The copy shares this section's Hashtable. A setValue on either one shows in both. Null
        // is returned only if clone throws.
        try {
            return this.clone();
        }
        catch(CloneNotSupportedException e) {}

        return null;
    }
}
