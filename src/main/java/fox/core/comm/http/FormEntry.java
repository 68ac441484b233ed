package fox.core.comm.http;

/**
 * One part of a multipart/form-data body: a text field, or a file with its name and bytes.
 */
public class FormEntry {

    final String name;
    final String value;
    final String fileName;
    final byte[] data;
    final String contentType;

    public FormEntry(String name, String value, String contentType) {
        this(name, value, null, null, contentType);
    }

    public FormEntry(String name, String fileName, byte[] data, String contentType) {
        this(name, null, fileName, data, contentType);
    }

    private FormEntry(String name, String value, String fileName, byte[] data, String contentType) {
        this.name = name;
        this.value = value;
        this.fileName = fileName;
        this.data = data;
        this.contentType = contentType;
    }
}
