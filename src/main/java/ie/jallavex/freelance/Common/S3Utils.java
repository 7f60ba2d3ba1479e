package ie.jallavex.freelance.Common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import ie.jallavex.freelance.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for uploading a profile photo to S3.
 */
public class S3Utils {

    /**
     * The photo URLs the app stores are "https://s3-eu-west-1.amazonaws.com/" + bucket + "/" + key,
     * so that host, with the bucket in the path, is the default endpoint. The system property
     * "freelance.s3.endpoint" replaces it (the URL form the app stores is unchanged).
     */
    private static final String DEFAULT_ENDPOINT = "https://s3-eu-west-1.amazonaws.com";

    /**
     * The app names no credentials or identity pool: these are placeholders, to be replaced by
     * keys allowed to put objects in the bucket.
     */
    private static final String ACCESS_KEY = "ACCESS_KEY_PLACEHOLDER";
    private static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";

    /** Longest side, in pixels, that saveBitmapToFile scales a photo down towards. */
    private static final int MAX_PHOTO_SIZE = 1024;

    public static TransferUtility getTransferUtility(Context context) {
        AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(ACCESS_KEY, SECRET_KEY));
        s3.setEndpoint(System.getProperty("freelance.s3.endpoint", DEFAULT_ENDPOINT));
        s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        return new TransferUtility(s3, context.getApplicationContext());
    }

    /**
     * The readable file path behind a file:// uri, or behind a content:// uri whose provider has a
     * MediaStore DATA column; null otherwise, and the caller copies the content instead.
     */
    public static String getPath(Uri uri) {
        String path = null;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = App.getContext().getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    path = column < 0 ? null : cursor.getString(column);
                }
            } catch (Exception e) {
                // Providers without a DATA column may refuse the projection.
                path = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return (path != null && new File(path).canRead()) ? path : null;
    }

    public static void copyInputStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Decodes the image in file, scaled down by a power of two while both sides stay at least
     * MAX_PHOTO_SIZE, and saves it as JPEG in the cache directory under the same base name with a
     * ".jpg" extension, which the caller uses for the upload key. The picked file itself is never
     * overwritten.
     */
    public static File saveBitmapToFile(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= MAX_PHOTO_SIZE
                && options.outHeight / (sampleSize * 2) >= MAX_PHOTO_SIZE) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("The selected file is not an image");
        }

        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File output = new File(App.getContext().getCacheDir(), (dot > 0 ? name.substring(0, dot) : name) + ".jpg");

        OutputStream out = new FileOutputStream(output);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return output;
    }
}
