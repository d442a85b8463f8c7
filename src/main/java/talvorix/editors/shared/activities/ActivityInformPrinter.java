package talvorix.editors.shared.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import res.IdRes;
import res.LayoutIds;
import res.StringIds;

/**
 * Help for adding a printer that is not in the catalogue: the user names its brand and model,
 * and Send hands a request e-mail to the mail app. Back returns to the add-printer screen.
 */
public class ActivityInformPrinter extends AppCompatActivity {

    private EditText brandInput, modelInput;

    private void sendRequest() {
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setType("message/rfc822");
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(StringIds.inform_printer_mail)});
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(StringIds.inform_printer_subject));
        mail.putExtra(Intent.EXTRA_TEXT, brandInput.getText().toString() + " " + modelInput.getText().toString());
        startActivity(Intent.createChooser(mail, getString(StringIds.inform_printer_send)));
    }

    public void goBack() {
        startActivity(new Intent(this, ActivityAddPrinter.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_inform_printer);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(StringIds.inform_printer_title));
        brandInput = (EditText) findViewById(IdRes.inform_printer_brand);
        modelInput = (EditText) findViewById(IdRes.inform_printer_model);
        ((Button) findViewById(IdRes.inform_printer_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest();
            }
        });
    }
}
