/*
 * Shows a form that creates a new alert or edits an existing one. With no positive alert id in the
 * intent, the form opens empty and only the stored phone is prefilled. Otherwise the shared `api`
 * invoker fetches the alert through ApiAlertDetail, and updateInfo copies it into the widgets. On
 * save, readInfo checks each field and copies it into `model`. A new invoker then posts
 * ApiAlertEdit when the model id is positive, or ApiAlertAdd with the current region id when it is
 * not. A status panel (message, progress, reload) and the form container take turns being shown,
 * and two flags record whether each date bound has actually been chosen.
 */
package beldalor.android.app;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAlertAdd;
import beldalor.android.api.actions.ApiAlertDetail;
import beldalor.android.api.actions.ApiAlertEdit;
import beldalor.android.model.alert.AlertInfo;
import beldalor.android.model.misc.Monitor;
import beldalor.android.ui.DetailActivity;
import beldalor.android.util.AlertUtil;
import beldalor.android.util.MonitorUtil;
import beldalor.android.util.Util;

public class AlertEditActivity extends DetailActivity {

    /**
     * Intent extra key for the alert id; a missing extra or a value of 0 or less puts the screen
     * in add mode.
     */
    public static final String EXTRA_ID = "beldalor.android.app.ALERT_EDIT_ID";

    /**
     * Request codes for the node and phone pickers, which onActivityResult uses to tell their
     * results apart.
     */
    private static final int REQUEST_NODE_SELECT = 1;
    private static final int REQUEST_PHONE_SELECT = 2;

    private View viewStatus;
    private View viewProgress;
    private TextView viewMsg;
    private Button viewReload;
    private View viewContainer;
    private Spinner viewCategory;
    private Spinner viewSymbol;
    private Spinner viewMethod;
    /**
     * Stays null in add mode until the first save, when readInfo creates it; in edit mode it is
     * replaced by the loaded detail.
     */
    private AlertInfo model;
    private int alertId;
    /**
     * Used only for loading the detail, and only this invoker is stopped in onStop; saves build
     * their own invoker.
     */
    private ApiInvoker api = new DefaultInvoker();
    private Button buttonFrom;
    private Button buttonTo;
    private Calendar from;
    private Calendar to;
    /**
     * The from/to calendars always hold some date, starting at today, so these flags alone decide
     * whether a start or end date is sent.
     */
    private boolean fromSetted = false;
    private boolean toSetted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_edit);

        viewStatus = findViewById(R.id.alert_edit_status);
        viewProgress = findViewById(R.id.alert_edit_progress);
        viewMsg = (TextView) findViewById(R.id.alert_edit_msg);
        viewContainer = findViewById(R.id.alert_edit_container);
        viewReload = (Button) findViewById(R.id.alert_edit_reload);
        viewReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the detail load with the progress panel shown; startLoading ignores the
                // tap while a load is still running.
                startLoading(true);
            }
        });

        findViewById(R.id.alert_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSave();
            }
        });

        findViewById(R.id.alert_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both bounds start at Util.todayCale(0), so each date picker opens on that date until the
        // user chooses another.
        from = Util.todayCale(0);
        to = Util.todayCale(0);
        buttonFrom = (Button) findViewById(R.id.alert_edit_from);
        buttonTo = (Button) findViewById(R.id.alert_edit_to);
        buttonFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFromDatePicker();
            }
        });
        buttonTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToDatePicker();
            }
        });
        findViewById(R.id.alert_edit_fromclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFrom();
            }
        });
        findViewById(R.id.alert_edit_toclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTo();
            }
        });

        viewCategory = (Spinner) findViewById(R.id.alert_edit_category);
        // Spinner positions follow the order of MonitorUtil.getList(); readInfo turns a position
        // back into a code with MonitorUtil.getCode, and updateInfo turns a code into a position
        // with MonitorUtil.getIndex.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_data_search_item);
        List<Monitor> monitors = MonitorUtil.getList();
        for (Monitor monitor : monitors) {
            adapter.add(monitor.getName());
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewCategory.setAdapter(adapter);
        viewCategory.setSelection(0);

        // Compare symbols are numbered 1..5
        viewSymbol = (Spinner) findViewById(R.id.alert_edit_symbol);
        ArrayAdapter<String> symbolAdapter = new ArrayAdapter<>(this, R.layout.spinner_data_search_item);
        // Position p holds symbol p+1: readInfo adds 1 and updateInfo subtracts 1, so symbol 3
        // shows at position 2.
        symbolAdapter.add(AlertUtil.getCompareSymbolName(1));
        symbolAdapter.add(AlertUtil.getCompareSymbolName(2));
        symbolAdapter.add(AlertUtil.getCompareSymbolName(3));
        symbolAdapter.add(AlertUtil.getCompareSymbolName(4));
        symbolAdapter.add(AlertUtil.getCompareSymbolName(5));
        symbolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewSymbol.setAdapter(symbolAdapter);
        viewSymbol.setSelection(0);

        // Alert methods are numbered 1..3
        viewMethod = (Spinner) findViewById(R.id.alert_edit_method);
        ArrayAdapter<String> methodAdapter = new ArrayAdapter<>(this, R.layout.spinner_data_search_item);
        // Same mapping as the symbols: position p holds method p+1, so method 1 is the first item.
        methodAdapter.add(AlertUtil.getAlertMethodName(1));
        methodAdapter.add(AlertUtil.getAlertMethodName(2));
        methodAdapter.add(AlertUtil.getAlertMethodName(3));
        methodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewMethod.setAdapter(methodAdapter);
        viewMethod.setSelection(0);

        // Area users get no phone picker button; for everyone else it opens PhoneSelectActivity
        // for a result.
        if (App.getApp().isAreaUser()) {
            findViewById(R.id.alert_edit_phone_select).setVisibility(View.GONE);
        } else {
            findViewById(R.id.alert_edit_phone_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AlertEditActivity.this, PhoneSelectActivity.class);
                    startActivityForResult(intent, REQUEST_PHONE_SELECT);
                }
            });
        }
        findViewById(R.id.alert_edit_location_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlertEditActivity.this, NodeSelectActivity.class);
                startActivityForResult(intent, REQUEST_NODE_SELECT);
            }
        });

        // Defaults to 0 when the intent carries no extras at all.
        alertId = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            alertId = bundle.getInt(EXTRA_ID, 0);
        }
        // Add mode sends no request: updateInfo runs with a null model, which prefills only the
        // phone, and the form is shown right away.
        if (alertId <= 0) {
            getSupportActionBar().setTitle(R.string.alert_add_title);
            updateInfo();
            viewStatus.setVisibility(View.GONE);
            viewContainer.setVisibility(View.VISIBLE);
        } else {
            getSupportActionBar().setTitle(R.string.alert_edit_title);
            // Edit mode keeps the status panel up until the detail callback either fills the form
            // or shows an error.
            startLoading(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; whenever a picker returns an intent, its extra replaces
        // the field text, and a null intent leaves the field unchanged.
        if (requestCode == REQUEST_NODE_SELECT) {
            if (data != null) {
                String location = data.getStringExtra(NodeSelectActivity.EXTRA_LOCATION);
                TextView viewLocation = (TextView)findViewById(R.id.alert_edit_location);
                viewLocation.setText(location);
            }
        } else if (requestCode == REQUEST_PHONE_SELECT) {
            if (data != null) {
                String phone = data.getStringExtra(PhoneSelectActivity.EXTRA_PHONE);
                TextView viewPhone = (TextView)findViewById(R.id.alert_edit_phone);
                viewPhone.setText(phone);
            }
        }
    }

    private void clearFrom() {
        // Only the flag and the label are reset; the calendar keeps its last date, so the picker
        // reopens on it.
        fromSetted = false;
        buttonFrom.setText(getResources().getString(R.string.text_unsetted));
    }

    private void clearTo() {
        toSetted = false;
        buttonTo.setText(getResources().getString(R.string.text_unsetted));
    }

    private void showFromDatePicker() {
        // The picker opens on the current date in `from` and writes the chosen date back into that
        // same calendar.
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, which matches what Calendar.MONTH expects, so no
                // adjustment is needed.
                from.set(Calendar.YEAR, year);
                from.set(Calendar.MONTH, monthOfYear);
                from.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                buttonFrom.setText(Util.toStringShort(from.getTime()));
                fromSetted = true;
            }
        }, from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH) ).show();
    }

    private void showToDatePicker() {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                to.set(Calendar.YEAR, year);
                to.set(Calendar.MONTH, monthOfYear);
                to.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                buttonTo.setText(Util.toStringShort(to.getTime()));
                toSetted = true;
            }
        }, to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void performSave() {
        // readInfo returns false after flagging the first invalid field, so no request is sent and
        // the form stays visible.
        if (readInfo() && model != null) {
            // Hides the form behind a progress message with no reload button while the save is in
            // flight.
            showMsg(getResources().getString(R.string.loading_save), true, false);
            ApiInvoker saveApi = new DefaultInvoker();
            // A positive id means an existing alert. The action object passed to post at the end
            // is chosen by the same test, so the action always matches the parameters set here.
            if (model.getId() > 0) {
                ApiAlertEdit.setParams(saveApi, model.getId(), model.getPhone(),
                        model.getLocation(), model.getCategory(), model.getSymbol(), model.getLimit(),
                        model.getMethod(), model.getStart(), model.getEnd(), model.getDesc(),
                        model.getDisabled() > 0);
            } else {
                // New alerts are tied to the region currently selected in the app; edits are sent
                // without a region.
                ApiAlertAdd.setParams(saveApi, App.getApp().getCurrentRegionId(), model.getPhone(),
                        model.getLocation(), model.getCategory(), model.getSymbol(), model.getLimit(),
                        model.getMethod(), model.getStart(), model.getEnd(), model.getDesc(),
                        model.getDisabled() > 0);
            }
            saveApi.post(new ApiCallback(true, this) {
                @Override
                public void onCallback(ApiResult result) {
                    if (result.isSucceed()) {
                        // Reports success to the launching activity before closing this screen.
                        setResult(RESULT_OK, null);
                        Toast.makeText(AlertEditActivity.this,
                                R.string.text_save_success,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // On failure the form is shown again with the server message in a toast,
                        // so the entered values can be corrected and saved again.
                        viewStatus.setVisibility(View.GONE);
                        viewContainer.setVisibility(View.VISIBLE);
                        Toast.makeText(AlertEditActivity.this,
                                result.getMsg(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }, model.getId() > 0 ? new ApiAlertEdit() : new ApiAlertAdd());
        }
    }

    /**
     * Every call shows the status panel and hides the form; the callers that want the form back
     * set those two visibilities themselves.
     */
    private void showMsg(String msg, boolean showProgress, boolean showReload) {
        viewMsg.setText(msg);
        viewProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        viewReload.setVisibility(showReload ? View.VISIBLE : View.GONE);
        viewStatus.setVisibility(View.VISIBLE);
        viewContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any detail load that is still running when the activity leaves the foreground;
        // saves use a separate invoker and are not stopped here.
        stopLoading();
    }

    private boolean readInfo() {
        // The checks are nested, so each one runs only when all earlier ones passed. The first
        // failure is shown as a field error or a toast. Model fields set before that failure keep
        // their new values.
        boolean ok = false;
        if (model == null) {
            model = new AlertInfo();
        }

        TextView viewPhone = (TextView)findViewById(R.id.alert_edit_phone);
        // Util.checkPhone processes the trimmed input, and an empty result counts as an invalid
        // phone.
        model.setPhone(Util.checkPhone(viewPhone.getText().toString().trim()));
        if (Util.isEmpty(model.getPhone())) {
            viewPhone.setError(getResources().getString(R.string.alert_error_phone));
        } else {
            TextView viewLocation = (TextView)findViewById(R.id.alert_edit_location);
            model.setLocation(viewLocation.getText().toString().trim());
            if (Util.isEmpty(model.getLocation())) {
                viewLocation.setError(getResources().getString(R.string.error_required));
            } else {
                model.setCategory(MonitorUtil.getCode(viewCategory.getSelectedItemPosition()));
                if (Util.isEmpty(model.getCategory())) {
                    Toast.makeText(this, R.string.error_input, Toast.LENGTH_LONG).show();
                } else {
                    // When nothing is selected the position is -1, so the value becomes 0 and
                    // fails the 1..5 check.
                    model.setSymbol(viewSymbol.getSelectedItemPosition() + 1);
                    if (model.getSymbol() < 1 || model.getSymbol() > 5) {
                        Toast.makeText(this, R.string.error_input, Toast.LENGTH_LONG).show();
                    } else {
                        TextView viewLimit = (TextView) findViewById(R.id.alert_edit_limit);
                        // The null default turns unparsable or empty text into null, which puts an
                        // error on the limit field.
                        Double limit = Util.toDoubleObject(viewLimit.getText().toString().trim(), null);
                        if (limit == null) {
                            viewLimit.setError(getResources().getString(R.string.error_item_input));
                        } else {
                            model.setLimit(limit);
                            model.setMethod(viewMethod.getSelectedItemPosition() + 1);
                            if (model.getMethod() < 1 || model.getMethod() > 3) {
                                Toast.makeText(this, R.string.error_input, Toast.LENGTH_LONG).show();
                            } else {
                                // An unset bound is stored as null rather than the calendar's
                                // leftover date.
                                if (fromSetted) {
                                    model.setStart(Util.toStringShort(from.getTime()));
                                } else {
                                    model.setStart(null);
                                }
                                if (toSetted) {
                                    model.setEnd(Util.toStringShort(to.getTime()));
                                } else {
                                    model.setEnd(null);
                                }
                                // The order of the dates is checked only when both bounds are set;
                                // if start is later than end, the save is refused.
                                if (fromSetted && toSetted && from.after(to)) {
                                    Toast.makeText(this, R.string.error_date_range, Toast.LENGTH_LONG).show();
                                } else {
                                    TextView viewDesc = (TextView) findViewById(R.id.alert_edit_desc);
                                    model.setDesc(viewDesc.getText().toString().trim());
                                    CheckBox viewDisabled = (CheckBox)findViewById(R.id.alert_edit_disabled);
                                    // The checkbox is stored as 1 or 0; performSave turns it into
                                    // a boolean by testing for a value above 0.
                                    model.setDisabled(viewDisabled.isChecked() ? 1 : 0);
                                    ok = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return ok;
    }

    private void updateInfo() {
        // With no model (add mode), only the app's stored phone is filled in, if it is non-empty,
        // and both dates are marked unset.
        if (model == null) {
            String phone = App.getApp().getPhone();
            if (!Util.isEmpty(phone)) {
                TextView viewPhone = (TextView)findViewById(R.id.alert_edit_phone);
                viewPhone.setText(phone);
            }
            fromSetted = false;
            toSetted = false;
        } else {
            TextView viewPhone = (TextView)findViewById(R.id.alert_edit_phone);
            viewPhone.setText(model.getPhone());

            TextView viewLocation = (TextView)findViewById(R.id.alert_edit_location);
            viewLocation.setText(model.getLocation());

            // A category code not found in the monitor list falls back to the first item.
            int idx = MonitorUtil.getIndex(model.getCategory());
            viewCategory.setSelection(idx < 0 ? 0 : idx);

            // Symbols outside 1..5 and methods outside 1..3 fall back to the first item instead of
            // an invalid position.
            viewSymbol.setSelection(model.getSymbol() < 1 || model.getSymbol() > 5 ? 0 : model.getSymbol() - 1);
            viewMethod.setSelection(model.getMethod() < 1 || model.getMethod() > 3 ? 0 : model.getMethod() - 1);

            TextView viewLimit = (TextView)findViewById(R.id.alert_edit_limit);
            // Shows the limit with two decimals, for example 12.5 as "12.50", with the point that
            // saving reads back in any locale.
            viewLimit.setText(String.format(Locale.US, "%.2f", model.getLimit()));

            // A start that Util.toDate cannot turn into a date shows as unset; otherwise `from`
            // moves to that date, so the picker opens there.
            Date date = Util.toDate(model.getStart());
            if (date == null) {
                fromSetted = false;
                buttonFrom.setText(getResources().getString(R.string.text_unsetted));
            } else {
                fromSetted = true;
                from.setTime(date);
                buttonFrom.setText(Util.toStringShort(date));
            }

            date = Util.toDate(model.getEnd());
            if (date == null) {
                toSetted = false;
                buttonTo.setText(getResources().getString(R.string.text_unsetted));
            } else {
                toSetted = true;
                to.setTime(date);
                buttonTo.setText(Util.toStringShort(date));
            }

            TextView viewDesc = (TextView)findViewById(R.id.alert_edit_desc);
            viewDesc.setText(model.getDesc());

            CheckBox viewDisabled = (CheckBox)findViewById(R.id.alert_edit_disabled);
            // Only the value 1 checks the box; any other value leaves it unchecked.
            viewDisabled.setChecked(model.getDisabled() == 1);
        }
    }

    private void stopLoading() {
        api.stop();
    }

    private void startLoading(boolean showLoading) {
        // Returns early while a load is running, so repeated reload taps never queue a second
        // request.
        if (api.isRunning()) return;

        if (showLoading) {
            showMsg(getResources().getString(R.string.loading_data), true, false);
        }

        // Clears earlier parameters before setting the alert id, so a reload sends only the
        // current request.
        api.clear();
        ApiAlertDetail.setParams(api, alertId);
        api.post(new ApiCallback(true, this) {
            @Override
            public void onCallback(ApiResult result) {
                if (result.isSucceed()) {
                    // The alert is read from data slot 0. A null result means the alert does not
                    // exist, and that message is shown without a reload button.
                    model = (AlertInfo) result.getData(0);
                    if (model == null) {
                        showMsg(getResources().getString(R.string.alert_detail_not_found), false, false);
                    } else {
                        updateInfo();
                        viewStatus.setVisibility(View.GONE);
                        viewContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A failed request shows the reload button, which calls startLoading again.
                    showMsg(getResources().getString(R.string.loading_data_error), false, true);
                }
            }
        }, new ApiAlertDetail());
    }

}
