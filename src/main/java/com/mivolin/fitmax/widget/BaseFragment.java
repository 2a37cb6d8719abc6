/*
 * Base for the app's screens: it inflates the subclass's layout, binds every AutoFind field to the
 * view with the matching id, then lets initViews set up the shared top bar with title, back button
 * and an optional corporate logo. Screens stack inside the activity's container by being added
 * over the current one, which is hidden, and are unstacked with goBack. It also runs the
 * take-or-pick photo flow, writing the image to a given file and handing it to takePhotoSuccess.
 */
package com.mivolin.fitmax.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jph.takephoto.model.TImage;
import com.mivolin.fitmax.ImageFragment;
import com.mivolin.fitmax.R;
import com.mivolin.fitmax.model.Corporation;
import com.mivolin.fitmax.util.HttpClient;
import com.mivolin.fitmax.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * These request codes tell the camera and gallery results apart in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x3001;
    private static final int REQUEST_SELECT_PHOTO = 0x3002;

    protected View rootView;
    @AutoFind
    protected View topBar;
    @AutoFind
    protected View topBarBg;
    @AutoFind
    protected ImageView ivLogo;
    @AutoFind
    protected TextView tvTitle;
    @AutoFind
    protected ImageButton btnBack;
    @AutoFind
    protected ImageButton btnHome;
    @AutoFind
    protected ImageButton btnFun;
    @AutoFind
    protected TextView tvRight;
    /**
     * A subclass sets this before its view is made to ask for the corporate logo in place of the
     * title.
     */
    protected boolean showCorpLogo;
    /**
     * The last photo delivered, kept by the default takePhotoSuccess.
     */
    protected TImage timage;
    /**
     * hideTitlebar and title are kept so that values set before the view exists are applied by
     * initViews.
     */
    private boolean hideTitlebar;
    /**
     * True when initViews showed the logo; setTitle then leaves the title text hidden.
     */
    private boolean corpLogoShown;
    private String title;
    /**
     * The file that the pending camera or gallery request fills; null until one starts.
     */
    private File photoFile;

    /**
     * Layout resource id of the screen.
     */
    protected abstract int rootViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(rootViewId(), container, false);
        rootView.setClickable(true); // a fragment shown over another takes the touches
        // Walks from the concrete class up to, but not including, Fragment, so fields declared
        // here and in every subclass in between are bound. A field name or name() with no R.id
        // entry is skipped, and an id absent from this layout leaves the field null.
        for (Class<?> c = getClass(); c != Fragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                AutoFind autoFind = field.getAnnotation(AutoFind.class);
                if (autoFind == null) continue;
                int id = Util.getId(Util.isEmpty(autoFind.name()) ? field.getName() : autoFind.name());
                if (id < 0) continue;
                try {
                    field.setAccessible(true);
                    field.set(this, rootView.findViewById(id));
                } catch (Exception e) {
                    Util.logD(TAG, field.getName() + ": " + e);
                }
            }
        }
        // Runs after binding, so subclasses can use the bound fields.
        initViews(inflater, container, savedInstanceState);
        return rootView;
    }

    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (topBar != null && hideTitlebar) topBar.setVisibility(View.GONE);
        Corporation corporation = httpClient().getCorporation();
        // The logo needs every condition: the showCorpLogo flag, an ivLogo view, a corporate
        // account and a non-empty logo URL.
        corpLogoShown = showCorpLogo && ivLogo != null && httpClient().isCorp() && !TextUtils.isEmpty(corporation.logo);
        if (corpLogoShown) { // the corporate logo stands in the title's place
            displayImage(corporation.logo, ivLogo);
            if (tvTitle != null) tvTitle.setVisibility(View.INVISIBLE);
        }
        // The title is applied after the logo choice, so setTitle can see corpLogoShown.
        if (title != null) setTitle(title);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnBackClick();
                }
            });
        }
    }

    /**
     * Subclasses override this to change what the back button does.
     */
    protected void btnBackClick() {
        goBack();
    }

    /**
     * The simple class name, used as the fragment tag, so two instances of one class share a tag.
     */
    public String tag() {
        return getClass().getSimpleName();
    }

    public HttpClient httpClient() {
        return HttpClient.getInstance(getActivity());
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /** Shows the fragment over the one on screen, which is hidden, not destroyed, until Back. */
    public void goNextFragment(BaseFragment fragment) {
        // findFragmentById gives the fragment most recently added to the container, the one on
        // screen. Its hide goes into the same back-stack transaction, so popping shows it again.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment current = getFragmentManager().findFragmentById(R.id.containerViewId);
        if (current != null) transaction.hide(current);
        Util.goNextFragment(transaction, fragment);
    }

    public void goBack() {
        // Pops one screen while any stacked screen remains, and with only the root left, Back
        // closes the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    public void goImageFragment(String url) {
        ImageFragment fragment = new ImageFragment();
        fragment.setImage(url);
        goNextFragment(fragment);
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    /** Shows the title in the top bar, now or, when set before the view is made, once it is. */
    public void setTitle(String title) {
        this.title = title;
        // Before onCreateView tvTitle is null, so only the stored title is kept for initViews.
        if (tvTitle == null) return;
        tvTitle.setText(title);
        // With the logo shown, the text is set but stays invisible.
        if (corpLogoShown) return;
        tvTitle.setVisibility(View.VISIBLE);
        if (ivLogo != null) ivLogo.setVisibility(View.INVISIBLE);
    }

    public void setHideTitlebar(boolean hideTitlebar) {
        this.hideTitlebar = hideTitlebar;
        if (topBar != null) topBar.setVisibility(hideTitlebar ? View.GONE : View.VISIBLE);
    }

    public View findViewById(int id) {
        // Works only after onCreateView, when rootView exists.
        return rootView.findViewById(id);
    }

    public TextView findTextViewById(int id) {
        return (TextView) findViewById(id);
    }

    public int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public void displayImage(String url, ImageView imageView) {
        Util.displayImage(getContext(), url, imageView);
    }

    public void displayImage(String url, ImageView imageView, int placeholder, int error) {
        Util.displayImage(getContext(), url, imageView, placeholder, error);
    }

    public void showSuccessDialog(String message) {
        showSuccessDialog(message, null);
    }

    public void showSuccessDialog(String message, View.OnClickListener closeClick) {
        new SuccessDialog(getContext(), message, closeClick).show();
    }

    public void showFailureDialog(String message) {
        new FailureDialog(getContext(), message, null).show();
    }

    public void showFailureDialog(int resId) {
        showFailureDialog(getString(resId));
    }

    public void showWarnDialog(String message) {
        new WarnDialog(getContext(), message).show();
    }

    public void showWarnDialog(int resId) {
        showWarnDialog(getString(resId));
    }

    public void showYesNoDialog(String message, View.OnClickListener yesClick) {
        showYesNoDialog(message, yesClick, null);
    }

    public void showYesNoDialog(String message, View.OnClickListener yesClick, View.OnClickListener noClick) {
        new YesNoDialog(getContext(), message, yesClick, noClick).show();
    }

    protected void showTakePhotoMenu(final File saveFile) {
        new AlertDialog.Builder(getContext())
                .setItems(new String[]{getString(R.string.take_photo), getString(R.string.select_photo)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Row 0 is the camera and row 1 the gallery.
                                if (which == 0) {
                                    takePhoto(saveFile);
                                } else {
                                    selectPhoto(saveFile);
                                }
                            }
                        })
                .show();
    }

    protected void showTakeTempPhotoMenu() {
        // Named by the current time in milliseconds in the cache photo folder; the next method
        // uses the files gallery folder instead.
        showTakePhotoMenu(new File(Util.getCacheDirectory(getContext()), System.currentTimeMillis() + ".jpg"));
    }

    protected void showGalleryTakeTempPhotoMenu() {
        showTakePhotoMenu(new File(Util.getGalleryDirectory(getContext()), System.currentTimeMillis() + ".jpg"));
    }

    protected void takePhoto(File saveFile) {
        photoFile = saveFile;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the image straight to this file URI, so onActivityResult checks
        // the file rather than the returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    protected void selectPhoto(File saveFile) {
        // The chosen image arrives as a content URI, which onActivityResult copies into this file.
        photoFile = saveFile;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results with no pending file, are ignored.
        if (resultCode != Activity.RESULT_OK || photoFile == null) return;
        if (requestCode == REQUEST_SELECT_PHOTO && data != null && data.getData() != null) {
            // Copies in 8 KB chunks, and both streams close when done.
            try (InputStream in = getContext().getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(photoFile)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (Exception e) {
                Util.logD(TAG, "selectPhoto: " + e);
                // A failed copy deletes the partial file and reports a system error without
                // calling takePhotoSuccess.
                photoFile.delete();
                showFailureDialog(R.string.system_error);
                return;
            }
        }
        // For either request the photo counts only if the file now exists, so a camera that saved
        // nothing gives no callback. Both TImage paths name the same file.
        if ((requestCode == REQUEST_TAKE_PHOTO || requestCode == REQUEST_SELECT_PHOTO) && photoFile.exists()) {
            takePhotoSuccess(new TImage(photoFile.getPath(), photoFile.getPath()));
        }
    }

    /**
     * Subclasses override this to use the image, and this default only stores it.
     */
    protected void takePhotoSuccess(TImage image) {
        timage = image;
    }

    protected File getTakePhotoOriginalFile() {
        // Null until a photo has been delivered.
        return timage == null ? null : new File(timage.getOriginalPath());
    }
}
