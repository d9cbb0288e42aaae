/*
 * Static helpers for blank-string tests, sleeping, size and duration text, int and byte
 * conversion, blocking reads, JSON to UTF-8 bytes, whole-file text, file names and trimming. Most
 * of them catch their own exceptions and return a default value instead of failing.
 */
package SyteRa;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

public class HelperTools {
    public static boolean IsNullOrEmpty(String str) {
        // The text "null", in any case and with surrounding spaces, also counts as empty.
        return (str == null || str.length() == 0 || "null".equals(str.toLowerCase().trim()));
    }
    
    public static boolean IsNullOrWhiteSpace(String str) {
        // IsWhiteSpace also catches characters that trim keeps, such as Unicode space separators
        // above U+0020 that Character.isWhitespace accepts.
        return (str == null || str.trim().length() == 0 || IsWhiteSpace(str) || "null".equals(str.toLowerCase().trim()));
    }
    
    private static boolean IsWhiteSpace(String str) {
        int length = str.length();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    public static void Sleep(int milliseconds) {
        // An interrupt ends the sleep early, and Thread.sleep clears the interrupted status, so
        // the interrupt is lost.
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            
        }
    }
    
    /**
     * Sleeps in steps of interval and checks the condition after each step, so it can overshoot.
     * For example, 2,500 ms with a 1,000 ms interval sleeps three times.
     */
    public static void Sleep(int interval, int miliseconds, HelperCondition condition) {
        while (miliseconds > 0) {
            HelperTools.Sleep(interval);
            miliseconds -= interval;
            
            if (!condition.Check()) {
                break;
            }
        }
    }
    
    /**
     * Each branch shifts into the unit below its target, then divides by 1024. For example,
     * 3,221,225,472 gives 3072 after the shift and "3.0 GB". A negative size always takes the byte
     * branch, so -2048 gives "-2048 B".
     */
    public static String GetReadableFileSize(long size) {
        String hrSize = "0 B";
        try {
            String sign = size < 0 ? "-" : "";
            String unit;
            double value;
            
            if (size >= 1024L * 1024 * 1024) {
                unit = "GB";
                value = size >> 20;
            } else if (size >= 1024L * 1024) {
                unit = "MB";
                value = size >> 10;
            } else if (size < 1024) {
                return size + " B";
            } else {
                unit = "KB";
                value = size;
            }
            
            // Locale.US fixes the dot as the decimal mark, so parseDouble can read the formatted
            // text back.
            DecimalFormat dec = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            hrSize = sign + Double.parseDouble(dec.format(value / 1024.0)) + " " + unit;
        } catch (Exception e) { }
        
        return hrSize;
    }
    
    public static String GetReadableFileSizeInBits(long size) {
        // Scales bytes to bits and swaps the unit letter; for example, 2,500,000 becomes
        // 20,000,000 and "19.1 MB", then "19.1 Mb".
        String str = GetReadableFileSize(size * 8);
        str = str.replace('B', 'b');
        return str;
    }
    
    public static int GetIntFromByteArray(byte[] buffer) {
        // Reads the first four bytes, most significant first; for example, {0,0,1,0} gives 256,
        // and GetByteArrayFromInt(256) gives those bytes back.
        return ByteBuffer.wrap(buffer).order(ByteOrder.BIG_ENDIAN).getInt();
    }
    
    public static byte[] GetByteArrayFromInt(int x) {
        return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(x).array();
    }
    
    /**
     * Collects up to length bytes, stopping early at end of stream or when cancel is set, so the
     * result can be shorter than asked.
     */
    public static byte[] BlockingRead(InputStream inputStream, int length, Boolean cancel) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buff = new byte[length];
        
        int readCount = 0;
        while (true) {
            // Asks only for the bytes still missing, placed at the start of buff, so the total
            // never exceeds the requested length.
            readCount = inputStream.read(buff, 0, length);
            // cancel is tested after each read, and a set flag drops the bytes that read just
            // returned.
            if (readCount == -1 || cancel) {
                break;
            }
            bos.write(buff, 0, readCount);
            
            length -= readCount;
            if (length <= 0) {
                break;
            }
        }
        
        bos.close();
        return bos.toByteArray();
    }
    
    public static byte[] BlockingRead(FileChannel channel, int length, Boolean cancel) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        // One buffer of the full length receives every read, so its position equals the total read
        // so far.
        ByteBuffer buff = ByteBuffer.allocate(length);

        int readCount = 0;
        while (true) {
            readCount = channel.read(buff);
            if (readCount == -1 || cancel) {
                break;
            }
            // the buffer keeps filling up, so the new bytes end at its position
            bos.write(buff.array(), buff.position() - readCount, readCount);
            
            length -= readCount;
            if (length <= 0) {
                break;
            }
        }

        bos.close();
        return bos.toByteArray();
    }
    
    public static byte[] SerializeToBinary(Object object) {
        String json = "";
        byte[] jsonBytes = new byte[0];
        try {
            // Any failure leaves the empty array, so callers cannot tell a failure from nothing.
            json = new Gson().toJson(object);
            jsonBytes = json.toString().getBytes("UTF-8");
        } catch (Exception e) { }
        
        return jsonBytes;
    }
    
    public static Object DeserializeFromBinary(byte[] data, Type type) {
        Object result = null;
        try {
            String json = new String(data, "UTF-8");
            result = new Gson().fromJson(json, type);
        } catch (Exception e) {
            // A failed parse returns an empty byte array rather than null, so callers casting to
            // type must expect this. Empty data gives "", which Gson turns into null.
            result = new byte[0];
        }
        
        return result;
    }
    
    public static <T, E> T GetKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            // Returns the first key in the map's iteration order whose value matches, or null if
            // none does.
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    public static String GetTimeAsString(long milisecs) {
        String displayTime = "";
        
        // Whole units only: 1,500 ms gives "1 seconds", 3,725,000 ms gives "1 hr and 2 min", and
        // 90,000,000 ms gives "1 day and 1 hr". Negative values give "0 seconds".
        if (milisecs < 1000) {
            displayTime = "0 seconds";
        } else if (milisecs < 60 * 1000) {
            displayTime = (int)(milisecs/1000) + " seconds";
        } else if (milisecs < 60 * 60 * 1000) {
            displayTime = (int)(milisecs/(60 * 1000)) + " min and " +
                    (int)((milisecs/1000)%60) + " sec";
        } else if (milisecs < 60 * 60 * 1000 * 24) {
            displayTime = (int)(milisecs/(60 * 60 * 1000)) + " hr and " +
                    (int)((milisecs/(60 * 1000))%60) + " min";
        } else {
            int days = (int)(milisecs/(60 * 60 * 1000 * 24));
            int hours = (int)((milisecs/(60 * 60 * 1000))%24);
            displayTime = (days == 1 ? days + " day and " : days + " days and ") + hours + " hr";
        }
        
        return displayTime;
    }
    
    public static String ConvertStreamToString(java.io.InputStream is) {
        // No charset is given, so the platform default is used. Every line gets "\n", including
        // the last one, and other line endings become "\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        
        StringBuilder sb = new StringBuilder();
        
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (Exception ex) { }
        
        try {
            // Closing the reader also closes the passed stream.
            reader.close();
        } catch (Exception ex) { }
        
        return sb.toString();
    }
    
    public static String GetStringFromFile(File file) {
        String outString = "";
        
        FileInputStream inputFile = null;
        try {
            inputFile = new FileInputStream(file);
            outString = ConvertStreamToString(inputFile);
        } catch (Exception ex) {
            outString = "";
        }
        
        try {
            inputFile.close();
        } catch (Exception ex2) { }
        
        return outString;
    }
    
    /**
     * FileWriter replaces any existing content and uses the platform default charset; write errors
     * are ignored.
     */
    public static void WriteStringToFile(String string, File file) {
        BufferedWriter writer = null;
        
        try {
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(string);
        } catch (Exception e) { }
        
        try {
            writer.close();
        } catch (Exception ex) { }
    }
    
    public static String GetFileExtension(String fileName) {
        String extension = "";
        
        try {
            if (HelperTools.IsNullOrWhiteSpace(fileName)) {
                extension = "";
            } else {
                // Takes the text after the last dot: "archive.tar.gz" gives "gz", ".bashrc" gives
                // "bashrc", and "name." gives "".
                int i = fileName.lastIndexOf(".");
                if (i != -1 && i + 1 != fileName.length()) {
                    extension = fileName.substring(i + 1);
                } else {
                    extension = "";
                }
            }
        } catch (Exception e1) { }
        
        return extension;
    }
    
    // A file name made from free text: its first line, without the characters a file name can't
    // hold, and without an extension, e.g. "Trip photos.jpg" gives "Trip photos".
    public static String getSHFileNameNoExt(String text) {
        // The limit of 2 splits only at the first carriage return or line feed and keeps just the
        // first line.
        String name = text == null ? "" : text.trim().split("[\\r\\n]", 2)[0];
        name = name.replaceAll("[\\\\/:*?\"<>|\\t]", "").trim();
        String extension = GetFileExtension(name);
        // The extension is kept when it holds a space or is the whole name. For example, "Meeting
        // at 3.30 pm" and ".env" stay unchanged.
        if (extension.length() > 0 && !extension.contains(" ") && name.length() > extension.length() + 1) {
            name = name.substring(0, name.length() - extension.length() - 1);
        }
        return name;
    }
    
    public static String trimFront(String str, char c) {
        // Strips whitespace, then every leading c, then whitespace again; for example, "  --abc "
        // with '-' gives "abc". Blank input is returned as given.
        if (!IsNullOrWhiteSpace(str)) {
            String trimmed = str.trim();
            int i = 0;
            while (i < trimmed.length() && trimmed.charAt(i) == c) {
                i++;
            }
            str = trimmed.substring(i).trim();
        }
        return str;
    }
    
    public static String trimEnd(String str, char c) {
        // Only a run of c right at the end is removed: "abc - -" with '-' gives "abc -". A string
        // made only of c or spaces gives "".
        if (!IsNullOrEmpty(str)) {
            String trimmed = str.trim();
            int i = trimmed.length() - 1;
            while (i >= 0) {
                if (trimmed.charAt(i) != c) {
                    return trimmed.substring(0, i + 1).trim();
                }
                i--;
            }
            str = "";
        }
        return str;
    }
    
    public static String trimAll(String str, char c) {
        // Trims the front first, then the end; for example, " -a- " with '-' gives "a".
        return trimEnd(trimFront(str, c), c);
    }
}
