/*
 * Holds a content URI, its ClipDescription and a link URI describing content from an input method.
 * On API 25 and above the values live in a platform InputContentInfo; below that they are kept in
 * plain fields. The implementation is chosen once when the object is made, and every public method
 * delegates to it.
 */
package media.contentinfo;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

/**
 * Helper for accessing features in {@link android.view.inputmethod.InputContentInfo}
 * in a backwards compatible fashion.
 */
public final class ContentInfoCompat {
    private final InputContentInfoImpl impl;

    /**
     * Constructs an {@link ContentInfoCompat} object.
     *
     * @param contentUri the content URI
     * @param description {@link ClipDescription} object that contains the metadata of
     *                    {@code contentUri}
     * @param linkUri the link URI related to {@code contentUri}
     */
    public ContentInfoCompat(Uri contentUri, ClipDescription description, Uri linkUri) {
        // Decides whether the three values go into a platform object or into the fallback holder.
        if (Build.VERSION.SDK_INT >= 25) {
            impl = new InputContentInfoApi25(contentUri, description, linkUri);
        } else {
            impl = new InputContentInfoBase(contentUri, description, linkUri);
        }
    }

    private ContentInfoCompat(InputContentInfoImpl impl) {
        this.impl = impl;
    }


    /**
     * Returns null for null input and on any API below 25. On API 25 and above the argument is
     * cast to InputContentInfo, so an object of another type throws ClassCastException.
     */
    public static ContentInfoCompat wrap(Object inputContentInfo) {
        if (inputContentInfo == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 25) {
            return new ContentInfoCompat(new InputContentInfoApi25(inputContentInfo));
        } else {
            return null;
        }
    }

    public Uri getContentUri() {
        return impl.getContentUri();
    }

    public ClipDescription getDescription() {
        return impl.getDescription();
    }

    public Uri getLinkUri() {
        return impl.getLinkUri();
    }

    /**
     * Below API 25 this does nothing, because the fallback holder has no platform object to ask.
     */
    public void requestPermission() {
        impl.requestPermission();
    }

    /**
     * Returns the platform InputContentInfo on API 25 and above, and null from the fallback
     * holder. wrap(unwrap()) therefore round-trips only on API 25 and above.
     */
    public Object unwrap() {
        return impl.unwrap();
    }

    private interface InputContentInfoImpl {
        ClipDescription getDescription();

        Uri getContentUri();

        void requestPermission();

        Uri getLinkUri();

        Object unwrap();
    }

    private static final class InputContentInfoApi25 implements InputContentInfoImpl {
        final InputContentInfo info;

        InputContentInfoApi25(Uri contentUri, ClipDescription description, Uri linkUri) {
            info = new InputContentInfo(contentUri, description, linkUri);
        }

        InputContentInfoApi25(Object inputContentInfo) {
            info = (InputContentInfo) inputContentInfo;
        }

        @Override
        public Uri getContentUri() {
            return info.getContentUri();
        }

        @Override
        public ClipDescription getDescription() {
            return info.getDescription();
        }

        @Override
        public void requestPermission() {
            info.requestPermission();
        }

        @Override
        public Uri getLinkUri() {
            return info.getLinkUri();
        }

        @Override
        public Object unwrap() {
            return info;
        }
    }

    /**
     * Used below API 25. Here requestPermission is empty and unwrap returns null.
     */
    private static final class InputContentInfoBase implements InputContentInfoImpl {
        private final Uri contentUri;
        private final ClipDescription description;
        private final Uri linkUri;

        InputContentInfoBase(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.contentUri = contentUri;
            this.description = description;
            this.linkUri = linkUri;
        }

        @Override
        public Uri getContentUri() {
            return contentUri;
        }

        @Override
        public ClipDescription getDescription() {
            return description;
        }

        @Override
        public void requestPermission() {
        }

        @Override
        public Uri getLinkUri() {
            return linkUri;
        }

        @Override
        public Object unwrap() {
            return null;
        }
    }
}
