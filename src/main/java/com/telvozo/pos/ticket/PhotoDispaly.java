package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A photo shown by the self-order kiosk, by its file name under the kiosk's photo folder.
 */
public class PhotoDispaly {

    /**
     * Holds only the file name within the photo folder, not a full path.
     */
    private String path;

    public PhotoDispaly(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Columns: 1 PATH (string), the file name of the photo.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Only one column is read.
                return new PhotoDispaly(dr.getString(1));
            }
        };
    }
}
