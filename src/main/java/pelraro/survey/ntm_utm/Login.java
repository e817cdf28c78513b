/*
 * Login screen: inflates its layout, sets the username and password hints and wires two click
 * handlers. Any exception during setup is shown as a long toast, so the activity still opens.
 */
package pelraro.survey.ntm_utm;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Login extends AppCompatActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.get_app_vimes);
			
			TextInputLayout userNameLabel=(TextInputLayout)findViewById(R.id.login_username_label);
			TextInputLayout userPassLabel=(TextInputLayout)findViewById(R.id.login_password_label);

			userNameLabel.setHint("Username");
			userPassLabel.setHint("Password");

			Button login=(Button)findViewById(R.id.button);		
			// Clicking login has no effect, because EmptyClickListener's onClick is empty.
			login.setOnClickListener(new EmptyClickListener());
			
			TextView register=(TextView)findViewById(R.id.textView);		
			register.setOnClickListener(new RegisterClickListener());	
		}
		catch(Exception e)
		{
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}
	class RegisterClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			startActivity(new Intent(Login.this,Register.class));
			// Finishing Login removes it from the back stack, so pressing Back in Register does
			// not return here.
			finish();
		}
	}
	class EmptyClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			
		}
	}
}
