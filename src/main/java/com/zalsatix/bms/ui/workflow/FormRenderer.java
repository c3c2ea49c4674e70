/*
 * Turns a form schema into a column of Android field views, either editable inputs and pickers or
 * read-only value rows, and keeps each field's current value in one key-ordered map. render fills
 * that map from supplied data or defaults, parses computed specs, builds one wrapped view per
 * field and then recomputes derived values. Text watchers, picker callbacks and attachment actions
 * write back into the map and refresh computed fields. validate, collect and the error-display
 * methods read that map and the per-key view maps filled during building, so they depend on render
 * having run first.
 */
package com.zalsatix.bms.ui.workflow;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.zalsatix.bms.R;
import com.zalsatix.bms.UserData;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders a {@link WfModels.FormSchema} into editable / read-only UI and collects
 * the resulting values.
 *
 * <p><b>Single source of truth:</b> values live in {@link #values} and every input
 * pushes its value back here the moment it changes, so {@link #collect()} never
 * reads back from the view tree.
 *
 * <ul>
 *   <li>{@code ref} fields submit their <b>id</b>; the readable name is display only.</li>
 *   <li>{@code computed} fields are never user-editable; they recompute from their
 *       source fields.</li>
 * </ul>
 */
public class FormRenderer {

    /** Callbacks the host (form activity / detail page) provides for side effects. */
    public interface AttachmentHost {
        /** Pick a file. Call {@code sink} with the attachment's metadata once it is uploaded. */
        void pickAttachment(WfModels.Field field, AttachmentSink sink);

        /** Open an already-uploaded attachment (used in read-only mode). */
        void openAttachment(JSONObject att);
    }

    /**
     * Callback handed to pickAttachment; in editable mode each call appends the given metadata
     * object to the field's JSONArray value, clears its error and redraws the attachment list.
     */
    public interface AttachmentSink {
        void onUploaded(JSONObject attachment);
    }

    /**
     * Used as the Context for every view, string and color lookup, and for the fragment manager
     * that shows the pickers.
     */
    private final FragmentActivity activity;
    private final LinearLayout container;
    private final WfModels.FormSchema schema;
    /** The signed-in identity, used to resolve {@code $user.*} defaults. */
    private final JSONObject me;
    /** Read-only: render values, no inputs/pickers. */
    private final boolean readOnly;
    /**
     * May stay null: add taps then do nothing and read-only attachment rows do not open. The click
     * lambdas read this field at tap time, so it can be set before or after render.
     */
    private AttachmentHost attachmentHost;

    // ── state ──
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * One error TextView per field, registered by fieldWrap; showErrors iterates this map, so only
     * keys present here can show an error.
     */
    private final Map<String, TextView> errorViews = new HashMap<>();
    /**
     * Value TextViews of value rows, keyed by field; setValue and recomputeAll rewrite their text
     * when a value changes.
     */
    private final Map<String, TextView> valueViews = new HashMap<>();
    /**
     * Only fields built as text inputs appear here; showErrors uses membership to route a message
     * to the layout's own error row instead of the separate TextView.
     */
    private final Map<String, TextInputLayout> inputLayouts = new HashMap<>();
    /**
     * The list containers that renderAttachmentList redraws for each attachment field.
     */
    private final Map<String, LinearLayout> attachmentLists = new HashMap<>();
    private final Map<String, WfModels.Field> fieldsByKey = new LinkedHashMap<>();

    /** key → parsed computed spec. */
    private final Map<String, String[]> computedSpecs = new HashMap<>();

    /**
     * Only stores its arguments; no views exist and no values are loaded until render is called.
     */
    public FormRenderer(FragmentActivity activity, LinearLayout container,
                        WfModels.FormSchema schema, JSONObject me, boolean readOnly) {
        this.activity = activity;
        this.container = container;
        this.schema = schema;
        this.me = me;
        this.readOnly = readOnly;
    }

    public void setAttachmentHost(AttachmentHost h) { this.attachmentHost = h; }

    // ════════════════════════════════════════════════════════════════════
    //  Lifecycle
    // ════════════════════════════════════════════════════════════════════

    /** Render the form, optionally pre-filled from {@code data}. */
    public void render(JSONObject data) {
        // Rendering starts from scratch so calling render again with new data does not mix in
        // views or values from the previous pass.
        container.removeAllViews();
        values.clear();
        fieldsByKey.clear();
        // A ref field may now get a value row instead of a text input, so no old layout stays.
        inputLayouts.clear();

        // First pass loads every value before any view is built, because builders read values to
        // prefill inputs and buildRefRow picks its layout from whether a value exists.
        for (WfModels.Field f : schema.fields) {
            fieldsByKey.put(f.key, f);
            Object v = null;
            // Supplied data wins only when the key is present and not JSON null; otherwise the
            // schema default is resolved.
            if (data != null && data.has(f.key) && !data.isNull(f.key)) {
                v = data.opt(f.key);
            } else {
                v = resolveDefault(f);
            }
            // A null result leaves the key absent, which validate later treats as empty.
            if (v != null) values.put(f.key, v);
            if (f.isComputed()) parseComputed(f);
        }

        // Second pass adds the views in schema order, choosing the read-only or editable builder
        // once for the whole form.
        for (WfModels.Field f : schema.fields) {
            container.addView(readOnly ? buildReadOnly(f) : buildEditable(f));
        }
        // Runs after all views exist so computed labels receive their first values, e.g. a
        // diff_hours field whose sources were prefilled shows its hours at once.
        recomputeAll();
    }

    /** Build the payload from the central {@link #values} map. */
    public JSONObject collect() {
        // The payload has one key per field whose value is set; unset fields are omitted rather
        // than sent as null.
        JSONObject out = new JSONObject();
        for (WfModels.Field f : schema.fields) {
            Object v = values.get(f.key);
            if (v == null) continue;
            try {
                switch (f.type) {
                    case "number": case "money":
                        // Text typed into a numeric input may still be a String; it is parsed
                        // here, and a non-numeric one gives NaN, which org.json rejects, so the
                        // exception below drops that key.
                        out.put(f.key, toDouble(v));
                        break;
                    case "ref":
                        // The id is truncated to an int, e.g. "12.7" becomes 12; a non-numeric
                        // string gives NaN, and a cast of NaN to int yields 0 in Java.
                        out.put(f.key, (int) toDouble(v));
                        break;
                    default:
                        // v is a String (text/textarea/
                        // select/date/time) or a JSONArray (multiselect/daterange).
                        out.put(f.key, v);
                }
            } catch (Exception ignored) {}
        }
        return out;
    }

    /** Validate all fields; returns field_key → error text. */
    public Map<String, String> validate() {
        // A LinkedHashMap keeps errors in schema order for callers that show the first one.
        Map<String, String> errors = new LinkedHashMap<>();
        Context ctx = activity;
        for (WfModels.Field f : schema.fields) {
            Object v = values.get(f.key);
            // Empty means missing, blank after trimming, or a zero-length array such as an
            // attachment list or multiselect with nothing chosen.
            boolean empty = v == null
                    || (v instanceof String && ((String) v).trim().isEmpty())
                    || (v instanceof JSONArray && ((JSONArray) v).length() == 0);
            // Computed fields are exempt from the required check because their value derives from
            // other fields rather than from user input.
            if (f.required && empty && !f.isComputed()) {
                errors.put(f.key, ctx.getString(R.string.wf_err_required));
                continue;
            }
            // Optional empty fields need no further checks.
            if (empty) continue;
            // The range checks run only on parseable numbers, e.g. min 1 and value "0.5" give
            // below_min, while "abc" gives not_a_number.
            if ("number".equals(f.type) || "money".equals(f.type)) {
                double n = toDouble(v);
                if (Double.isNaN(n)) {
                    errors.put(f.key, ctx.getString(R.string.wf_err_not_a_number));
                } else if (f.min != null && n < f.min) {
                    errors.put(f.key, ctx.getString(R.string.wf_err_below_min, fmt(f.min)));
                } else if (f.max != null && n > f.max) {
                    errors.put(f.key, ctx.getString(R.string.wf_err_above_max, fmt(f.max)));
                }
            }
            // A typed ref id that is no number would be sent as id 0.
            if ("ref".equals(f.type) && Double.isNaN(toDouble(v))) {
                errors.put(f.key, ctx.getString(R.string.wf_err_not_a_number));
            }
            // Length is measured on the string form of the value, in chars.
            if (("text".equals(f.type) || "textarea".equals(f.type))
                    && f.maxLength != null && v.toString().length() > f.maxLength) {
                errors.put(f.key, ctx.getString(R.string.wf_err_too_long, f.maxLength));
            }
            // Also catches counts that exceed the limit through prefilled data, since the add
            // button only blocks further picks.
            if ("attachment".equals(f.type) && f.maxCount != null
                    && v instanceof JSONArray && ((JSONArray) v).length() > f.maxCount) {
                errors.put(f.key, ctx.getString(R.string.wf_err_too_many_files, f.maxCount));
            }
        }
        // Showing the result here also clears stale messages on fields that now pass.
        showErrors(errors);
        return errors;
    }

    /** Show per-field errors. Text inputs render the error string in the input layout's
     *  own built-in error row; all other blocks use a separate error {@link TextView}. */
    public void showErrors(Map<String, String> errors) {
        // Every registered field is visited, so a field missing from the map has its message
        // cleared.
        for (Map.Entry<String, TextView> e : errorViews.entrySet()) {
            String msg = errors.get(e.getKey());
            TextInputLayout til = inputLayouts.get(e.getKey());
            if (til != null) {
                // Let the built-in error row show the message (null clears it).
                til.setError(msg);
                // The separate error TextView stays hidden for text inputs so the message is not
                // shown twice.
                e.getValue().setVisibility(View.GONE);
            } else {
                e.getValue().setText(msg == null ? "" : msg);
                e.getValue().setVisibility(msg == null ? View.GONE : View.VISIBLE);
            }
        }
    }

    /** Map a backend {@code errors[key]=reason} response into per-field text. */
    public void showServerErrors(JSONObject response) {
        Map<String, String> map = new LinkedHashMap<>();
        // A missing response or errors object yields an empty map, which clears every field's
        // message.
        JSONObject errors = response == null ? null : response.optJSONObject("errors");
        if (errors != null) {
            Iterator<String> it = errors.keys();
            while (it.hasNext()) {
                String k = it.next();
                map.put(k, reasonText(WfModels.text(errors, k)));
            }
        }
        showErrors(map);
    }

    /**
     * Server reason codes map to localized text; the min, max and length variants use generic
     * strings because the response carries only the code, not the limit.
     */
    private String reasonText(String reason) {
        Context c = activity;
        switch (reason) {
            case "required":       return c.getString(R.string.wf_err_required);
            case "not_a_number":   return c.getString(R.string.wf_err_not_a_number);
            case "below_min":      return c.getString(R.string.wf_err_below_min_generic);
            case "above_max":      return c.getString(R.string.wf_err_above_max_generic);
            case "too_long":       return c.getString(R.string.wf_err_too_long_generic);
            case "bad_date": case "bad_time": case "bad_daterange":
                return c.getString(R.string.wf_err_bad_datetime);
            case "bad_ref": case "not_in_options": case "not_an_array":
                return c.getString(R.string.wf_err_bad_value);
            case "too_many_files": case "too_large": case "bad_attachment":
                return c.getString(R.string.wf_err_bad_attachment);
            // Unknown codes fall back to the generic bad-value text rather than failing.
            default:               return c.getString(R.string.wf_err_bad_value);
        }
    }

    // ════════════════════════════════════════════════════════════════════
    //  Defaults, computed fields
    // ════════════════════════════════════════════════════════════════════

    private Object resolveDefault(WfModels.Field f) {
        // A default written as "$user.<key>" is resolved against the signed-in identity; any other
        // default is used as given.
        Object d = f.defaultValue;
        if (d == null) return null;
        if (d instanceof String && ((String) d).startsWith("$user.")) {
            String key = ((String) d).substring("$user.".length());
            // The identity object takes precedence when it has a non-null value for the key.
            if (me != null && me.has(key) && !me.isNull(key)) return me.opt(key);
            // Fall back to locally cached identity.
            switch (key) {
                case "project":    return UserData.getProject();
                case "first_name": return UserData.getFirstname();
                case "last_name":  return UserData.getLastname();
                case "department": return UserData.getDepartment();
            }
            // Keys outside the four cached ones resolve to no default.
            return null;
        }
        return d;
    }

    /** Parse a "name(a,b)" computed spec; anything else is ignored. */
    private void parseComputed(WfModels.Field f) {
        String spec = f.computed.trim();
        int open = spec.indexOf('(');
        int close = spec.lastIndexOf(')');
        // Needs an opening parenthesis followed later by a closing one; lastIndexOf takes the
        // final closing parenthesis.
        if (open < 0 || close < open) return;
        String name = spec.substring(0, open).trim();
        String[] args = spec.substring(open + 1, close).split(",");
        if (args.length != 2) return;
        computedSpecs.put(f.key, new String[]{ name, args[0].trim(), args[1].trim() });
    }

    /** Recompute every computed field and refresh its read-only label. */
    private void recomputeAll() {
        // Only fields whose spec parsed are visited; others keep whatever value render gave them.
        for (Map.Entry<String, String[]> entry : computedSpecs.entrySet()) {
            String[] spec = entry.getValue();
            Object a = values.get(spec[1]);
            Object b = values.get(spec[2]);
            Double result = null;
            // Either source missing, or an unknown function name, leaves result null, so the
            // computed value is removed and the label shows a dash.
            if (a != null && b != null) {
                if ("diff_hours".equals(spec[0]))     result = diffHours(a.toString(), b.toString());
                else if ("diff_days".equals(spec[0])) result = diffDays(a.toString(), b.toString());
            }
            if (result != null) values.put(entry.getKey(), result);
            else values.remove(entry.getKey());

            TextView label = valueViews.get(entry.getKey());
            if (label != null) label.setText(result == null ? "—" : fmt(result));
        }
    }

    /** diff_hours(a,b): "HH:mm" → hours, +24h wrap-around, rounded to 2 dp. */
    static Double diffHours(String a, String b) {
        try {
            String[] ta = a.split(":");
            String[] tb = b.split(":");
            int minutes = (Integer.parseInt(tb[0]) * 60 + Integer.parseInt(tb[1]))
                    - (Integer.parseInt(ta[0]) * 60 + Integer.parseInt(ta[1]));
            if (minutes < 0) minutes += 1440; // cross-midnight
            double hours = minutes / 60.0;
            return Math.round(hours * 100.0) / 100.0;
        } catch (Exception e) {
            return null;
        }
    }

    /** diff_days(a,b): "YYYY-MM-DD" → inclusive calendar days. */
    static Double diffDays(String a, String b) {
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Parsing both dates in UTC keeps the difference a whole number of days, which the
            // rounding then turns into an exact count.
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            long days = Math.round((fmt.parse(b).getTime() - fmt.parse(a).getTime()) / 86400000.0);
            return (double) (days + 1);
        } catch (Exception e) {
            return null;
        }
    }

    // ════════════════════════════════════════════════════════════════════
    //  Editable widgets
    // ════════════════════════════════════════════════════════════════════

    private View buildEditable(WfModels.Field f) {
        // Unknown types fall through to a read-only row even in editable mode, so they show their
        // value but cannot be changed.
        switch (f.type) {
            case "text":
            case "textarea":   return buildTextInput(f, false);
            case "number":
                // A computed numeric field is rendered as a non-editable value row.
                return f.isComputed() ? buildValueRow(f, null) : buildTextInput(f, true);
            case "money":      return f.isComputed() ? buildValueRow(f, null) : buildTextInput(f, true);
            case "ref":        return buildRefRow(f);
            // Picker types use a tappable value row; the picker writes its result through
            // setValue.
            case "select":     return buildValueRow(f, v -> pickSingle(f));
            case "multiselect":return buildValueRow(f, v -> pickMulti(f));
            case "date":       return buildValueRow(f, v -> pickDate(f));
            case "time":       return buildValueRow(f, v -> pickTime(f));
            case "daterange":  return buildValueRow(f, v -> pickDateRange(f));
            case "attachment": return buildAttachmentRow(f);
            default:           return buildReadOnly(f);
        }
    }

    /** Text / textarea / number / money → Material {@link TextInputLayout} with
     *  maxLength + numeric input type + a built-in error row. */
    private View buildTextInput(WfModels.Field f, boolean numeric) {
        LinearLayout wrap = fieldWrap(f);
        TextInputLayout til = new TextInputLayout(activity);
        // The edit text is created with the layout's context and added to the layout below, so it
        // sits inside the Material text field.
        TextInputEditText et = new TextInputEditText(til.getContext());
        et.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (numeric) et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else if ("textarea".equals(f.type)) {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            et.setMinLines(3);
            et.setGravity(Gravity.TOP | Gravity.START);
        }
        // The filter caps what can be typed to maxLength characters.
        if (f.maxLength != null) et.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(f.maxLength) });
        Object cur = values.get(f.key);
        // Numeric prefill is shown through fmt, e.g. 3.0 as "3" and 2.456 as "2.46"; the listener
        // is attached afterwards, so this setText does not overwrite the stored value.
        if (cur != null) et.setText(numeric ? fmt(toDouble(cur)) : cur.toString());

        et.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int i, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int i, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                // Clearing the text removes the key, so the field counts as empty for required
                // checks and is left out of collect.
                if (str.isEmpty()) values.remove(f.key);
                else if (numeric) {
                    try { values.put(f.key, Double.parseDouble(str)); }
                    catch (Exception e) { values.put(f.key, str); }
                } else values.put(f.key, str);
                // Typing clears the error shown on this input until the next validation.
                til.setError(null);
                // Every keystroke recomputes derived fields, since this field may be a source for
                // one.
                recomputeAll();
            }
        });
        til.addView(et);
        til.setHint(f.label + (f.required ? " *" : ""));
        // Inserting at index 0 places the input above the error TextView that fieldWrap already
        // added.
        wrap.addView(til, 0);
        // Registering the layout makes showErrors use its built-in error row for this key.
        inputLayouts.put(f.key, til);
        return wrap;
    }

    /** A tappable row (label over value) for picker-driven types. {@code onTap==null}
     *  renders a grey non-interactive row (used for computed fields). */
    private View buildValueRow(WfModels.Field f, View.OnClickListener onTap) {
        LinearLayout wrap = fieldWrap(f);
        View row = LayoutInflater.from(activity).inflate(R.layout.row_wf_field_value, wrap, false);
        TextView label = row.findViewById(R.id.wf_field_label);
        TextView value = row.findViewById(R.id.wf_field_value);
        View chevron = row.findViewById(R.id.wf_field_chevron);

        label.setText(f.label + (f.required ? " *" : ""));
        // Shows the option label, formatted number or a tap-to-select hint when unset.
        value.setText(displayValue(f, values.get(f.key)));

        if (onTap != null) {
            row.setOnClickListener(onTap);
            chevron.setVisibility(View.VISIBLE);
        } else {
            chevron.setVisibility(View.GONE);
            // The muted color distinguishes non-interactive rows, such as computed fields, from
            // pickers.
            value.setTextColor(ContextCompat.getColor(activity, R.color.muted));
        }
        // Registration lets setValue and recomputeAll update this text later.
        valueViews.put(f.key, value);
        wrap.addView(row, 0);
        return wrap;
    }

    /** {@code ref}: a fixed value row when prefilled; a numeric-id editor otherwise. */
    private View buildRefRow(WfModels.Field f) {
        // A prefilled ref cannot be changed and is shown through displayValue, which may show a
        // project title; an empty one becomes a numeric input for typing the id.
        if (values.get(f.key) != null) return buildValueRow(f, null);
        return buildTextInput(f, true);
    }

    private View buildAttachmentRow(WfModels.Field f) {
        LinearLayout wrap = fieldWrap(f);
        View block = LayoutInflater.from(activity).inflate(R.layout.row_wf_field_attachment, wrap, false);
        TextView label = block.findViewById(R.id.wf_field_label);
        LinearLayout list = block.findViewById(R.id.wf_attachment_list);
        TextView add = block.findViewById(R.id.wf_attachment_add);
        label.setText(f.label + (f.required ? " *" : ""));
        attachmentLists.put(f.key, list);
        // The value is forced to a JSONArray here so the add callback and the list renderer can
        // cast it without checks.
        if (!(values.get(f.key) instanceof JSONArray)) values.put(f.key, new JSONArray());
        renderAttachmentList(f);
        add.setOnClickListener(v -> {
            JSONArray arr = (JSONArray) values.get(f.key);
            // The limit is enforced before the host picker opens, so an extra file is never
            // uploaded.
            if (f.maxCount != null && arr != null && arr.length() >= f.maxCount) {
                setError(f.key, activity.getString(R.string.wf_err_too_many_files, f.maxCount));
                return;
            }
            if (attachmentHost != null) {
                attachmentHost.pickAttachment(f, att -> {
                    ((JSONArray) values.get(f.key)).put(att);
                    setError(f.key, null);
                    renderAttachmentList(f);
                });
            }
        });
        // The attachment block goes above the error TextView, as in the other builders.
        wrap.addView(block, 0);
        return wrap;
    }

    private void renderAttachmentList(WfModels.Field f) {
        // Fields whose list was never built are ignored.
        LinearLayout list = attachmentLists.get(f.key);
        if (list == null) return;
        list.removeAllViews();
        // A non-array value renders as an empty list instead of failing.
        JSONArray arr = values.get(f.key) instanceof JSONArray ? (JSONArray) values.get(f.key) : new JSONArray();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject att = arr.optJSONObject(i);
            // Array entries that are not JSON objects are skipped.
            if (att == null) continue;
            View row = LayoutInflater.from(activity).inflate(R.layout.row_wf_attachment_item, list, false);
            TextView name = row.findViewById(R.id.wf_attachment_name);
            View remove = row.findViewById(R.id.wf_attachment_remove);
            name.setText(WfModels.text(att, "file_name"));
            if (readOnly) {
                remove.setVisibility(View.GONE);
                // In read-only mode a tap opens the attachment through the host; the remove
                // control is hidden.
                row.setOnClickListener(v -> {
                    if (attachmentHost != null) attachmentHost.openAttachment(att);
                });
            } else {
                final int idx = i;
                remove.setOnClickListener(v -> {
                    JSONArray next = new JSONArray();
                    // Removal builds a new array without the tapped index; arr is the array this
                    // pass rendered, and each removal redraws the list, so the indexes stay in
                    // step.
                    for (int j = 0; j < arr.length(); j++) if (j != idx) next.put(arr.opt(j));
                    values.put(f.key, next);
                    renderAttachmentList(f);
                });
            }
            list.addView(row);
        }
    }

    /** A vertical field block (error row + content). */
    private LinearLayout fieldWrap(WfModels.Field f) {
        // Every field, in both modes, gets this wrapper, so each has an error slot registered
        // under its key.
        LinearLayout wrap = new LinearLayout(activity);
        wrap.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(10);
        wrap.setLayoutParams(lp);

        TextView err = new TextView(activity);
        err.setTextColor(ContextCompat.getColor(activity, R.color.status_error));
        err.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        err.setPadding(dp(4), dp(3), dp(4), 0);
        err.setVisibility(View.GONE);
        // The error TextView is added first; builders insert their content at index 0 so the error
        // appears beneath it.
        wrap.addView(err);
        errorViews.put(f.key, err);
        return wrap;
    }

    /**
     * Only drives the separate error TextView; a text input's built-in error row is cleared by its
     * watcher and set by showErrors.
     */
    private void setError(String key, String msg) {
        TextView e = errorViews.get(key);
        if (e == null) return;
        e.setText(msg == null ? "" : msg);
        e.setVisibility(msg == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Central write path for picker results: updates the map, redraws the row, clears the field's
     * error and recomputes derived fields.
     */
    private void setValue(WfModels.Field f, Object v) {
        if (v == null) values.remove(f.key); else values.put(f.key, v);
        TextView label = valueViews.get(f.key);
        if (label != null) label.setText(displayValue(f, v));
        setError(f.key, null);
        recomputeAll();
    }

    // ── pickers ─────────────────────────────────────────────────────────

    private void pickDate(WfModels.Field f) {
        // The date is stored as a UTC "yyyy-MM-dd" string.
        MaterialDatePicker.Builder<Long> b = MaterialDatePicker.Builder.datePicker();
        b.setTitleText(f.label);
        Object cur = values.get(f.key);
        // An unset or unparseable current value falls back to today's date.
        Long sel = cur == null ? null : utcMillis(cur.toString());
        b.setSelection(sel != null ? sel : MaterialDatePicker.todayInUtcMilliseconds());
        MaterialDatePicker<Long> p = b.build();
        p.addOnPositiveButtonClickListener(sel2 -> setValue(f, utcDate(sel2)));
        // The fragment tag includes the field key so pickers for different fields get distinct
        // tags.
        p.show(activity.getSupportFragmentManager(), "WF_DATE_" + f.key);
    }

    private void pickDateRange(WfModels.Field f) {
        // The range picker starts with no preselection; an accepted range is stored as a
        // two-element array of start and end date strings.
        MaterialDatePicker.Builder<Pair<Long, Long>> b = MaterialDatePicker.Builder.dateRangePicker();
        b.setTitleText(f.label);
        MaterialDatePicker<Pair<Long, Long>> p = b.build();
        p.addOnPositiveButtonClickListener(pair -> {
            // Both ends must be chosen before the range is stored.
            if (pair.first == null || pair.second == null) return;
            JSONArray range = new JSONArray();
            range.put(utcDate(pair.first));
            range.put(utcDate(pair.second));
            setValue(f, range);
        });
        p.show(activity.getSupportFragmentManager(), "WF_RANGE_" + f.key);
    }

    private void pickTime(WfModels.Field f) {
        Object cur = values.get(f.key);
        // Defaults to 09:00 when no time is set; an unparseable value keeps these defaults.
        int hour = 9, minute = 0;
        if (cur != null) {
            try {
                String[] hm = cur.toString().split(":");
                hour = Integer.parseInt(hm[0]);
                minute = Integer.parseInt(hm[1]);
            } catch (Exception ignored) {}
        }
        MaterialTimePicker p = new MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setHour(hour).setMinute(minute)
                .setTitleText(f.label).build();
        p.addOnPositiveButtonClickListener(v -> setValue(f,
                String.format(Locale.US, "%02d:%02d", p.getHour(), p.getMinute())));
        p.show(activity.getSupportFragmentManager(), "WF_TIME_" + f.key);
    }

    private void pickSingle(WfModels.Field f) {
        String[] labels = new String[f.options.size()];
        Object cur = values.get(f.key);
        // -1 leaves every item unchecked when the current value matches no option.
        int checked = -1;
        for (int i = 0; i < f.options.size(); i++) {
            labels[i] = f.options.get(i).label;
            if (cur != null && f.options.get(i).value.equals(cur.toString())) checked = i;
        }
        new AlertDialog.Builder(activity)
                .setTitle(f.label)
                .setSingleChoiceItems(labels, checked, (d, which) -> {
                    // Choosing an item commits it at once and closes the dialog.
                    setValue(f, f.options.get(which).value);
                    d.dismiss();
                })
                .setNegativeButton(R.string.cancel_btn, null)
                .show();
    }

    private void pickMulti(WfModels.Field f) {
        String[] labels = new String[f.options.size()];
        boolean[] checkedArr = new boolean[f.options.size()];
        List<String> cur = new ArrayList<>();
        Object held = values.get(f.key);
        if (held instanceof JSONArray) {
            JSONArray a = (JSONArray) held;
            // Held values are compared as strings, so numeric array entries still match string
            // option values.
            for (int i = 0; i < a.length(); i++) cur.add(String.valueOf(a.opt(i)));
        }
        for (int i = 0; i < f.options.size(); i++) {
            labels[i] = f.options.get(i).label;
            checkedArr[i] = cur.contains(f.options.get(i).value);
        }
        new AlertDialog.Builder(activity)
                .setTitle(f.label)
                .setMultiChoiceItems(labels, checkedArr, (d, which, isChecked) -> checkedArr[which] = isChecked)
                .setPositiveButton(R.string.ok_btn, (d, which) -> {
                    JSONArray arr = new JSONArray();
                    // The stored order follows the option list, not tap order; choosing nothing
                    // stores an empty array, which validate treats as empty.
                    for (int i = 0; i < checkedArr.length; i++) if (checkedArr[i]) arr.put(f.options.get(i).value);
                    setValue(f, arr);
                })
                .setNegativeButton(R.string.cancel_btn, null)
                .show();
    }

    // ── read-only rendering ────────────────────────────────────────────

    private View buildReadOnly(WfModels.Field f) {
        // Attachment fields reuse the editable block with the add button hidden; their rows open
        // files through the host.
        if ("attachment".equals(f.type)) {
            LinearLayout wrap = fieldWrap(f);
            View block = LayoutInflater.from(activity).inflate(R.layout.row_wf_field_attachment, wrap, false);
            ((TextView) block.findViewById(R.id.wf_field_label)).setText(f.label);
            block.findViewById(R.id.wf_attachment_add).setVisibility(View.GONE);
            LinearLayout list = block.findViewById(R.id.wf_attachment_list);
            attachmentLists.put(f.key, list);
            // Same normalization as the editable builder, so the list renderer always finds an
            // array.
            if (!(values.get(f.key) instanceof JSONArray)) values.put(f.key, new JSONArray());
            renderAttachmentList(f);
            wrap.addView(block, 0);
            return wrap;
        }
        LinearLayout wrap = fieldWrap(f);
        View row = LayoutInflater.from(activity).inflate(R.layout.row_wf_field_value, wrap, false);
        ((TextView) row.findViewById(R.id.wf_field_label)).setText(f.label);
        TextView value = row.findViewById(R.id.wf_field_value);
        value.setText(displayValue(f, values.get(f.key)));
        value.setTypeface(null, Typeface.NORMAL);
        // No chevron and no click listener, so the row is display only.
        row.findViewById(R.id.wf_field_chevron).setVisibility(View.GONE);
        valueViews.put(f.key, value);
        wrap.addView(row, 0);
        return wrap;
    }

    // ── value formatting ───────────────────────────────────────────────

    private String displayValue(WfModels.Field f, Object v) {
        // Unset values read as a dash in read-only mode and as a tap-to-select hint in editable
        // mode.
        if (v == null) return readOnly ? "—" : activity.getString(R.string.wf_tap_to_select);
        switch (f.type) {
            case "select":
                // A value matching no option is shown as stored.
                for (WfModels.Option o : f.options) if (o.value.equals(v.toString())) return o.label;
                return v.toString();
            case "multiselect":
                if (v instanceof JSONArray) {
                    StringBuilder sb = new StringBuilder();
                    JSONArray a = (JSONArray) v;
                    for (int i = 0; i < a.length(); i++) {
                        String raw = String.valueOf(a.opt(i));
                        String label = raw;
                        // Each entry is replaced by its option label when one matches, e.g.
                        // ["a","b"] with only "a" labelled "Alpha" gives "Alpha, b".
                        for (WfModels.Option o : f.options) if (o.value.equals(raw)) label = o.label;
                        if (sb.length() > 0) sb.append(", ");
                        sb.append(label);
                    }
                    return sb.length() == 0 ? (readOnly ? "—" : activity.getString(R.string.wf_tap_to_select))
                            : sb.toString();
                }
                return v.toString();
            case "daterange":
                if (v instanceof JSONArray && ((JSONArray) v).length() == 2) {
                    JSONArray a = (JSONArray) v;
                    // A two-element range is shown as "start ~ end"; any other shape is shown as
                    // stored.
                    return a.optString(0) + " ~ " + a.optString(1);
                }
                return v.toString();
            case "ref":
                // A ref stores the id; show the readable name when we have it.
                if ("project".equals(f.ref)) {
                    String title = UserData.getProjectTitle();
                    // The cached project title replaces the id only when the ref targets projects
                    // and the id equals the cached project.
                    if (title != null && !title.isEmpty() && (int) toDouble(v) == UserData.getProject()) {
                        return title;
                    }
                }
                return v.toString();
            case "number": case "money":
                return fmt(toDouble(v));
            default:
                return v.toString();
        }
    }

    /**
     * Numbers convert directly; anything else is parsed from its trimmed string, and failure,
     * including a null argument, gives NaN, which callers treat as not a number.
     */
    static double toDouble(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try { return Double.parseDouble(v.toString().trim()); } catch (Exception e) { return Double.NaN; }
    }

    /** Whole numbers without decimals, others with two; NaN as empty text. */
    static String fmt(double d) {
        if (Double.isNaN(d)) return "";
        // 5.0 gives "5", 2.5 gives "2.50" and 1/3 gives "0.33".
        if (d == Math.rint(d)) return String.valueOf((long) d);
        return String.format(Locale.US, "%.2f", d);
    }

    // yyyy-MM-dd in UTC so the picker day round-trips regardless of device timezone.
    private static String utcDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /**
     * Inverse of utcDate; returns null on unparseable text so pickDate can fall back to today.
     */
    private static Long utcMillis(String ymd) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(ymd).getTime();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts density-independent units to pixels for the current screen, truncating, e.g. 10 at
     * density 2.0 gives 20.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                activity.getResources().getDisplayMetrics());
    }
}
