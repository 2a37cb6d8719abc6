/*
 * Shows one client's details and doubles as the add and edit form for clients. With no client it
 * opens as an empty, editable add form. With a client it shows the stored values read-only and
 * offers edit and delete from a bottom sheet menu. Whether the form is editable is held in the
 * views themselves: the focusable-in-touch-mode flags, the read-only pickers and the visibility of
 * vButton, which the region and picture click handlers test. save checks the inputs and asks for
 * confirmation before confirmSave sends them; confirmDelete removes the client, and both pop the
 * back stack on success and notify a ScheduleActivity host.
 */
package com.mivolin.fitmax;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.mivolin.fitmax.model.Client;
import com.mivolin.fitmax.model.CountryCode;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.DatePickerTextView;
import com.mivolin.fitmax.widget.GenderPickerTextView;
import com.jph.takephoto.model.TImage;

import java.io.Serializable;

public class ClientDetailFragment extends BaseFragment implements CountryCodeFragment.CountryCodeFragmentDelegate {

    @AutoFind ImageView ivClient;


    @AutoFind EditText editName;
    @AutoFind EditText editEmail;
    @AutoFind EditText editMobile;
    @AutoFind DatePickerTextView tvBirthday;
    @AutoFind GenderPickerTextView tvGender;
    @AutoFind TextView tvRegion;
    @AutoFind EditText editNote;
    @AutoFind TextView tvNote;

    @AutoFind Button btnUpdate;

    @AutoFind ViewGroup vButton;
    @AutoFind Button btnSave;
    @AutoFind Button btnCancel;

    /**
     * Client shown by the form; null means add mode. It is set through setClient or the "client"
     * argument, and every mode decision below reads it.
     */
    Client client;
    /**
     * Region whose code confirmSave sends; it is kept apart from tvRegion so it can be set before
     * the views exist.
     */
    private CountryCode countryCode;

    public ClientDetailFragment() {
    }

    @Override
    protected int rootViewId() {
        return R.layout.fragment_client_detail;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A Client passed as the "client" argument replaces one set through setClient; any other
        // argument value leaves the field as it was.
        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable("client");
            if (serializable instanceof Client) {
                setClient((Client) serializable);
            }
        }
        // Runs after the base call because it writes to the bound views.
        resetForm();
        return rootView;
    }

    /**
     * Puts the form into its resting state for the current client: an empty editable add form when
     * client is null, otherwise the client's stored values shown read-only. Cancel also calls it,
     * so edits made since the last reset are thrown away.
     */
    void resetForm() {
        // Clears the stored taken image before the form is refilled.
        timage = null;
        if (client == null) {
            setTitle(getString(R.string.add_client));
            btnSave.setVisibility(View.VISIBLE);
            vButton.setVisibility(View.VISIBLE);
            btnUpdate.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            // Defaults only when no region is chosen yet, so a region picked earlier survives a
            // reset.
            if (countryCode == null) {
                setCountryCode(Constants.DEFAULT_COUNTRY_CODE);
            }
            // Focusable-in-touch-mode doubles as the edit flag that the tvRegion click handler
            // checks.
            tvRegion.setFocusableInTouchMode(true);
            // The menu button stays hidden in add mode because edit and delete need an existing
            // client.
            btnFun.setVisibility(View.INVISIBLE);
            editName.setText("");
            editName.setFocusableInTouchMode(true);
            editEmail.setText("");
            editEmail.setFocusableInTouchMode(true);
            editMobile.setText("");
            editMobile.setFocusableInTouchMode(true);
            tvGender.setSelectedIndex(0);
            tvGender.setReadOnly(false);
            tvBirthday.setDate(null);
            tvBirthday.setReadOnly(false);
            editNote.setText("");
            editNote.setVisibility(View.VISIBLE);
            tvNote.setText("");
            tvNote.setVisibility(View.GONE);
        } else {
            vButton.setVisibility(View.GONE);
            setTitle(client.realmGet$fullname());
            btnSave.setVisibility(View.GONE);
            editName.setText(client.realmGet$fullname());
            editName.setFocusableInTouchMode(false);
            editEmail.setText(client.realmGet$email());
            editEmail.setFocusableInTouchMode(false);
            // The region is rebuilt from the client's stored code, so Cancel also undoes a region
            // change.
            setCountryCode(Util.getCountryCode(client.realmGet$countryCode()));
            tvRegion.setFocusableInTouchMode(false);
            editMobile.setText(client.realmGet$mobile());
            editMobile.setFocusableInTouchMode(false);
            tvGender.setSelectedRowValue(client.realmGet$gender());
            tvGender.setReadOnly(true);
            tvBirthday.setDate(client.realmGet$birthday());
            tvBirthday.setReadOnly(true);
            editNote.setText(client.realmGet$note());
            // Read-only mode swaps the editable note field for a plain text view holding the same
            // text.
            editNote.setVisibility(View.GONE);
            tvNote.setText(client.realmGet$note());
            tvNote.setVisibility(View.VISIBLE);
            btnFun.setVisibility(View.VISIBLE);
            displayImage(client.realmGet$thumb(), ivClient);
        }
    }

    /**
     * Unlocks the fields of an existing client in place without clearing them, hides the menu
     * button and shows the vButton row. The typed values stay until save succeeds or Cancel calls
     * resetForm.
     */
    void editMode() {
        btnFun.setVisibility(View.INVISIBLE);
        tvRegion.setFocusableInTouchMode(true);
        editName.setFocusableInTouchMode(true);
        editEmail.setFocusableInTouchMode(true);
        editMobile.setFocusableInTouchMode(true);
        tvGender.setReadOnly(false);
        tvBirthday.setReadOnly(false);
        editNote.setVisibility(View.VISIBLE);
        tvNote.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
        // A visible vButton is also what the picture click handler treats as edit mode.
        vButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        ivClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A client without a rid counts as new, so tapping the picture offers to take one.
                if (client == null || client.realmGet$rid() == null) {
                    showTakeTempPhotoMenu();return;
                }
                // In edit mode the picture can be replaced as well.
                if (vButton.getVisibility() == View.VISIBLE) {
                    showTakeTempPhotoMenu();return;
                }
                // Read-only with no full photo stored, so there is nothing to open.
                if (TextUtils.isEmpty(client.realmGet$photo())) {
                    return;
                }
                ImageFragment fragment = new ImageFragment();
                fragment.setImage(client.realmGet$photo());
                goNextFragment(fragment);
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetForm();
            }
        });
        btnFun.setImageResource(R.drawable.icon_share_workout);
        btnFun.setContentDescription(getString(R.string.share));
        btnFun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is built on the first tap and reused on later taps.
                if (bottomSheet == null) {
                    bottomSheet = new BottomSheet.Builder(getActivity(), R.style.BottomSheet_styleDefault).sheet(R.menu.client_edit_menu).listener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case R.id.edit:
                                    editMode();
                                    break;
                                case R.id.delete:
                                    delete();
                                    break;
                            }
                            // The sheet is dismissed for every choice, including ones that match
                            // neither case.
                            dialog.dismiss();
                        }
                    }).build();
                }
                bottomSheet.show();
            }
        });
        tvRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored in read-only mode; the picked region comes back through
                // selectedCountryCode.
                if (!tvRegion.isFocusableInTouchMode()) return;
                CountryCodeFragment countryCodeFragment = new CountryCodeFragment();
                countryCodeFragment.setDelegate(ClientDetailFragment.this);
                goNextFragment(countryCodeFragment);
            }
        });
    }

    BottomSheet bottomSheet;

    /**
     * Asks for confirmation before deleting; a client without a rid is skipped, because the delete
     * call needs it.
     */
    void delete() {
        if (client == null || client.realmGet$rid() == null) {
            return;
        }
        showYesNoDialog(getString(R.string.confirm_delete_client), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    void confirmDelete() {
        if (client == null || client.realmGet$rid() == null) {
            return;
        }
        httpClient().delete_client(client.realmGet$rid(), httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                // An apiResult of 0 means success; any other value shows the server's message as a
                // failure.
                if (resp.apiResult() == 0) {
                    showSuccessDialog(resp.apiMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Two pops: one closes this form, the other the screen beneath it,
                            // which is the client's screen when this form was opened through
                            // ClientFragment.viewClient.
                            getFragmentManager().popBackStack();
                            getFragmentManager().popBackStack();
                            // Only a ScheduleActivity host is sent message 2 on its handler; other
                            // hosts are not notified.
                            if (getActivity() instanceof ScheduleActivity) {
                                ((ScheduleActivity) getActivity()).handler.sendEmptyMessage(2);
                            }
                        }
                    });
                } else {
                    showFailureDialog(resp.apiMessage());
                }
            }
        });
    }

    /**
     * Checks the fields in the order name, email format, mobile, birthday, and stops at the first
     * failure with a warning. The failing field gets focus, except birthday, which has no focus
     * call. When all checks pass it asks for confirmation, worded as add or edit depending on
     * whether client is set.
     */
    void save() {
        if (TextUtils.isEmpty(editName.getText())) {
            showWarnDialog(R.string.input_client_name);
            editName.requestFocus();
        } else {
            String email = editEmail.getText().toString();
            if (!Util.checkEmailFormat(email)) {
                showWarnDialog(R.string.reg_message_email_error);
                editEmail.requestFocus();
            } else {
                if (TextUtils.isEmpty(editMobile.getText())) {
                    showWarnDialog(R.string.profile_message_error_mobile);
                    editMobile.requestFocus();
                } else {
                    if (tvBirthday.getDate() == null) {
                        showWarnDialog(R.string.select_birthdate);
                    } else {
                        // A client without a rid still gets the edit wording, because only client
                        // itself is tested here.
                        String message = getString(R.string.confirm_add_client);
                        if (client != null) {
                            message = getString(R.string.confirm_edit_client);
                        }
                        showYesNoDialog(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmSave();
                            }
                        });
                    }
                }
            }
        }
    }

    void confirmSave() {
        // A null id registers a new client and a rid updates that client. A null region is sent as
        // a null code, and the picture argument comes from the base class's take-photo state.
        httpClient().client_register((client != null && client.realmGet$rid() != null) ? client.realmGet$rid() : null
                , editEmail.getText().toString()
                , editName.getText().toString()
                , tvGender.getSelectedRowValue()
                , tvBirthday.getDate()
                , countryCode == null ? null : countryCode.code
                , editMobile.getText().toString()
                , editNote.getText().toString()
                , getTakePhotoOriginalFile()
                , httpClient().new HttpClientHandler() {
                    @Override
                    public void onSuccess(RespJSON resp) {
                        if (resp.apiResult() == 0) {
                            showSuccessDialog(resp.apiMessage(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The first pop closes the form; when editing an existing
                                    // client a second pop also removes the screen beneath it.
                                    getFragmentManager().popBackStack();
                                    if (client != null && client.realmGet$rid() != null) {
                                        getFragmentManager().popBackStack();
                                    }
                                    if (getActivity() instanceof ScheduleActivity) {
                                        ((ScheduleActivity) getActivity()).handler.sendEmptyMessage(2);
                                    }
                                }
                            });
                        } else {
                            showFailureDialog(resp.apiMessage());
                        }
                    }
                });
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public CountryCode getCountryCode() {
        return countryCode;
    }

    /**
     * Stores the region even before the views are bound. tvRegion's text changes only once that
     * view exists, and a null region clears it.
     */
    public void setCountryCode(CountryCode countryCode) {
        this.countryCode = countryCode;
        if (tvRegion != null) {
            if (countryCode != null) {
                tvRegion.setText(getCountryCode().toString());
            } else {
                tvRegion.setText("");
            }
        }
    }

    @Override
    public void selectedCountryCode(CountryCode countryCode) {
        setCountryCode(countryCode);
    }

    @Override
    protected void takePhotoSuccess(TImage image) {
        // Base call first, then the compressed copy is shown as the preview.
        super.takePhotoSuccess(image);
        displayImage(image.getCompressPath(), ivClient);
    }
}
