package app.core;

/**
 * One file of a MultipartRequest: its file name, its bytes and its content type.
 */
public class FilePart {
    public String fileName;
    public byte[] content;
    public String type;

    public FilePart(String fileName, byte[] content, String type) {
        this.fileName = fileName;
        this.content = content;
        this.type = type;
    }
}
