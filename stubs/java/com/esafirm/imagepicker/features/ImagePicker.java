/*
 * Stand-in for the esafirm image picker (com.esafirm.imagepicker), which no reachable registry
 * serves. Only the members the app calls. It hands the pick on to the platform: the image chooser
 * (ACTION_GET_CONTENT, image/*), offering the camera too when showCamera is set, started from the
 * Fragment for a result. getImages turns that result into Images whose path is a readable file:
 * the Uri's own path for a file: Uri, else a copy of its content (or of the camera's picture) in
 * the cache directory named by imageDirectory.
 */
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    public static final int RC_IMAGE_PICKER = 553;
    private static final String TAG = "ImagePicker";

    private static Context context;
    private static String directory = "images";
    private static boolean log = false;

    private final Fragment fragment;
    private boolean camera = false;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker create(Fragment fragment) {
        context = fragment.getActivity().getApplicationContext();
        return new ImagePicker(fragment);
    }

    public ImagePicker returnMode(ReturnMode mode) {
        return this;
    }

    /** The platform chooser has no folder view of its own. */
    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    /** The platform chooser returns one image. */
    public ImagePicker single() {
        return this;
    }

    public ImagePicker showCamera(boolean show) {
        camera = show;
        return this;
    }

    public ImagePicker imageDirectory(String name) {
        directory = name;
        return this;
    }

    public ImagePicker enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public void start() {
        start(RC_IMAGE_PICKER);
    }

    public void start(int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(pick, null);
        if (camera) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        if (log) Log.d(TAG, "start " + requestCode);
        fragment.startActivityForResult(chooser, requestCode);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        if (data == null || context == null) return images;
        Uri uri = data.getData();
        try {
            if (uri != null) {
                images.add(new Image(ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : copy(uri)));
            }
            // The camera without an output file returns its picture as the "data" extra.
            Object picture = data.getExtras() == null ? null : data.getExtras().get("data");
            if (uri == null && picture instanceof Bitmap) {
                File file = newFile("jpg");
                OutputStream out = new FileOutputStream(file);
                ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.close();
                images.add(new Image(file.getPath()));
            }
        } catch (IOException e) {
            Log.e(TAG, "could not read the picked image", e);
        }
        if (log) Log.d(TAG, "images " + images.size());
        return images;
    }

    private static String copy(Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = newFile(extension == null ? "jpg" : extension);
        InputStream in = resolver.openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        out.close();
        return file.getPath();
    }

    private static File newFile(String extension) {
        File dir = new File(context.getCacheDir(), directory);
        dir.mkdirs();
        return new File(dir, "IMG_" + System.nanoTime() + "." + extension);
    }
}
