/*
 * Writes a byte array as a new file inside a folder granted through the document tree picker and
 * reports what it created. publishRelease checks the map, resolves the tree's root document,
 * creates a binary file there, writes all bytes, and returns the requested name with the new
 * document's URI string. Every failure reaches the caller as a thrown exception.
 */
package storage;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** Запись выпуска прошивки в папку, выбранную через releaseFolder. */
public final class DocumentStorage {

    /** map: folder (URI дерева), name, bytes. Возвращает имя и адрес созданного файла. */
    public static HashMap publishRelease(ContentResolver contentResolver, Map map) throws Exception {
        // All three entries must be present and of exactly these types; a missing or mistyped one
        // is rejected before anything is created.
        if (!(map.get("folder") instanceof String) || !(map.get("name") instanceof String)
                || !(map.get("bytes") instanceof byte[])) {
            throw new IllegalArgumentException("\u041d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445 \u0432\u044b\u043f\u0443\u0441\u043a\u0430");
        }
        String name = (String) map.get("name");
        Uri tree = Uri.parse((String) map.get("folder"));
        Uri folder = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
        Uri document = DocumentsContract.createDocument(contentResolver, folder, "application/octet-stream", name);
        if (document == null) {
            throw new IllegalStateException("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0437\u0434\u0430\u0442\u044c \u0444\u0430\u0439\u043b");
        }
        // Mode wt opens the new document for writing and truncates it.
        OutputStream outputStream = contentResolver.openOutputStream(document, "wt");
        if (outputStream == null) {
            throw new IllegalStateException("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0444\u0430\u0439\u043b \u0434\u043b\u044f \u0437\u0430\u043f\u0438\u0441\u0438");
        }
        try {
            outputStream.write((byte[]) map.get("bytes"));
        } finally {
            // Runs even if write throws, so the stream is closed on every path past this point.
            outputStream.close();
        }
        HashMap result = new HashMap();
        result.put("name", name);
        // name is the one that was asked for, not read back from the provider; location is the
        // created document's URI.
        result.put("location", document.toString());
        return result;
    }
}
