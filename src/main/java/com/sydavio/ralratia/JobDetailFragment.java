/*
 * Shows one job offer as a page: its position in the list, title, reference, optional field rows,
 * an HTML description, a company logo read from app storage, and a star that toggles whether the
 * job is saved. The creator must call setJob, setPos and setTotal before the view is built,
 * because onCreateView reads all three at once. onCreateView also keeps the inflater and the star
 * view in fields that the row helpers and the two click listeners use later. Selecting writes to
 * or deletes from the saved-jobs table and moves the activity's selection counter by one. Sharing
 * builds a short text and an HTML body and opens a share dialog.
 */
package com.sydavio.ralratia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavio.dao.JobSelectionDao;
import com.sydavio.model.Job;
import com.sydavio.model.ShareContent;
import com.ralratia.www.R;
import com.sydavio.utils.Const;

import java.io.File;

public class JobDetailFragment extends ListFragment {
	
	/**
	 * Shared by every method and both listeners; it is null until setJob is called, so building
	 * the view before then fails.
	 */
	private Job job;
	/**
	 * pos is shown 1-based (the slider passes index + 1) and total is the list size.
	 */
	private int pos, total;
	/**
	 * Kept from onCreateView so the two container helpers can inflate their rows.
	 */
	private LayoutInflater inflater;
	/**
	 * The select star; its selected state is kept equal to job.isSelected() after every toggle.
	 */
	private ImageView etoile;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public JobDetailFragment(){	}
	
	public void setJob(Job job) {
		this.job = job;
	}
	
	public void setPos(int pos) {
		this.pos = pos;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle inState){
		View rootView = inflater.inflate(R.layout.fragment_job_detail, container, false);
		this.inflater = inflater;
		
		TextView page = (TextView) rootView.findViewById(R.id.flag_position);
		// For example, pos 3 and total 12 show "  3 / 12", with two leading spaces.
		page.setText("  " + pos + " / " + total);
		
		rootView.findViewById(R.id.action_share).setOnClickListener(new ShareListener());
		// The star must be stored before displaySelectionIcone runs, because that method uses this
		// field and not its view argument.
		etoile = (ImageView) rootView.findViewById(R.id.action_select_job);
		bindValue(rootView);
		displayCompany(rootView);
		displaySelectionIcone(rootView);
		return rootView;
	}
	
	@Override
	public void onViewCreated (View view, Bundle inState){
		
	}
	
	/**
	 * Ignores its argument and works on the etoile field, so it only works after onCreateView has
	 * set that field.
	 */
	public void displaySelectionIcone(View view){
		etoile.setOnClickListener(new SelectActionListener());
		etoile.setSelected(job.isSelected());
	}
	
	/**
	 * The logo is looked up in the app's private files directory as "logo_" followed by the job's
	 * logo value. If no such file exists, the ImageView keeps whatever the layout gives it.
	 */
	public void displayCompany(View view) {
		String rootDir = getActivity().getFilesDir().toString();
		File logo = new File(rootDir, "logo_"+job.getLogo());
		if(logo.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(logo.getAbsolutePath());
			ImageView imgView = (ImageView) view.findViewById(R.id.job_company);
			imgView.setImageBitmap(bm);
		}
	}
	
	/**
	 * Fills the title and reference, then both field columns, then the HTML description.
	 */
	public void bindValue(View view){
		TextView title = (TextView) view.findViewById(R.id.job_title);
		title.setText(job.getTitle());
		
		TextView ref = (TextView) view.findViewById(R.id.job_ref);
		ref.setText(job.getRef());
		
		bindValueContainerLeft(view);
		bindValueContainerRight(view);
		
		WebView desc = (WebView) view.findViewById(R.id.job_desc);
		// With no description the WebView is never loaded, even when a profile is present.
		if(job.getDescription() != null){
	        StringBuilder content = new StringBuilder();
	        if(job.getDescription() != null) {
	        	content.append("<p style=\"margin-top:5px;color:#005bbb;\">Description du poste</p>");
	            content.append(job.getDescription());
	            content.append("<br>");
	        }
	        // The profile section follows the description and is added only when the job has one.
	        if(job.getProfil() != null) {
	        	content.append("<p style=\"margin-top:5px;color:#005bbb;\">Profil souhaité</p>");
	            content.append(job.getProfil());
	        }
			desc.getSettings().setDefaultTextEncodingName("utf-8");
			// The template's #BODY# placeholder receives the built sections; the page is loaded
			// with a null base URL and declared as UTF-8.
			String headerTemplate = Const.HTML_CORPS_JOB;
			String htmlData = headerTemplate.replace("#BODY#", content.toString());
			desc.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
		}
	}
	
	/**
	 * Adds one inflated row per non-null field, in a fixed order: number, category, function,
	 * education. Null fields add no row, so the column can be empty.
	 */
	public void bindValueContainerLeft(View view){
		LinearLayout container = (LinearLayout) view.findViewById(R.id.job_content_left);
		
	    if(job.getNumber() != null){
	    	// The number row uses its own layout, and its label gets two trailing spaces.
	    	View div = inflater.inflate(R.layout.inc_job_number_view, null);
	    	((TextView)div.findViewById(R.id.field_label)).setText(new StringBuilder(getResources().getString(R.string.job_number)).append("  ").toString());
			((TextView)div.findViewById(R.id.field_content)).setText(job.getNumber());
			container.addView(div);
		}
	    if(job.getCategory() != null){
	    	View div = inflater.inflate(R.layout.inc_job_data_view, null);
	    	((TextView)div.findViewById(R.id.field_label)).setText(getResources().getString(R.string.job_category));
			((TextView)div.findViewById(R.id.field_content)).setText(job.getCategory());
			container.addView(div);
		}
	    if(job.getFunction() != null){
	    	View div = inflater.inflate(R.layout.inc_job_data_view, null);
	    	((TextView)div.findViewById(R.id.field_label)).setText(getResources().getString(R.string.job_function));
			((TextView)div.findViewById(R.id.field_content)).setText(job.getFunction());
			container.addView(div);
		}
	    if(job.getEducational() != null){
	    	View div = inflater.inflate(R.layout.inc_job_data_view, null);
	    	((TextView)div.findViewById(R.id.field_label)).setText(getResources().getString(R.string.job_educational));
			((TextView)div.findViewById(R.id.field_content)).setText(job.getEducational());
			container.addView(div);
		}
	}
	
	/**
	 * Right column, built the same way as the left one, for contract type, level, region,
	 * department and city.
	 */
	public void bindValueContainerRight(View view){
		LinearLayout container = (LinearLayout) view.findViewById(R.id.job_content_right);
		
	    if(job.getType() != null){
	    	View div = inflater.inflate(R.layout.inc_job_data_view, null);
	    	((TextView)div.findViewById(R.id.field_label)).setText(getResources().getString(R.string.job_type));
			((TextView)div.findViewById(R.id.field_content)).setText(job.getType());
			container.addView(div);
		}
	    if(job.getLevel() != null){
	    	View div = inflater.inflate(R.layout.inc_job_data_view, null);
	    	((TextView)div.findViewById(R.id.field_label)).setText(getResources().getString(R.string.job_level));
			((TextView)div.findViewById(R.id.field_content)).setText(job.getLevel());
			container.addView(div);
		}
	    if(job.getState() != null){
	    	View div = inflater.inflate(R.layout.inc_job_data_view, null);
	    	((TextView)div.findViewById(R.id.field_label)).setText(getResources().getString(R.string.job_state));
			((TextView)div.findViewById(R.id.field_content)).setText(job.getState());
			container.addView(div);
		}
	    if(job.getDepartment() != null){
	    	View div = inflater.inflate(R.layout.inc_job_data_view, null);
	    	((TextView)div.findViewById(R.id.field_label)).setText(getResources().getString(R.string.job_department));
			((TextView)div.findViewById(R.id.field_content)).setText(job.getDepartment());
			container.addView(div);
		}
	    if(job.getCity() != null){
	    	View div = inflater.inflate(R.layout.inc_job_data_view, null);
	    	((TextView)div.findViewById(R.id.field_label)).setText(getResources().getString(R.string.job_city));
			((TextView)div.findViewById(R.id.field_content)).setText(job.getCity());
			container.addView(div);
		}
	}
	
	/**
	 * Toggles the saved state of the shown job. Deselecting clears the flag and the star and then
	 * deletes the row. Selecting first inserts or replaces the row and then sets the flag and the
	 * star.
	 */
	private class SelectActionListener implements View.OnClickListener {
    	@Override
        public void onClick(final View v) {
    		JobSelectionDao selectDao = ((SydavioApplication) getActivity().getApplication()).getDaoSession().getJobSelectionDao();
			selectDao.getCount();
			// The host activity must be a MainActivity; its selection count is moved by exactly
			// one in each branch.
			final MainActivity activity = (MainActivity) getActivity();
    		if(job.isSelected()){
    			job.setSelected(false);
    			etoile.setSelected(job.isSelected());
    			selectDao.delete(job);
    			activity.updateSelectionCount(activity.getSelectionCount() - 1);
			} else {
				selectDao.insertOrReplace(job);
				job.setSelected(true);
				etoile.setSelected(job.isSelected());
				activity.updateSelectionCount(activity.getSelectionCount() + 1);
			}
        }
    }
	
	/**
	 * Builds a one-line summary from the title plus the type and region when present. For example,
	 * title "Dev", type "CDI" and no region give "Dev / CDI". It also builds an HTML body with one
	 * line per present field.
	 */
	class ShareListener implements View.OnClickListener {
    	@Override
        public void onClick(final View v) {
    		StringBuilder content = new StringBuilder();
    		content.append(job.getTitle());
    		if(job.getType() != null){
    			content.append(" / ");
    			content.append(job.getType());
    		}
    		if(job.getState() != null){
    			content.append(" / ");
    			content.append(job.getState());
    		}
    		
    		StringBuilder body = new StringBuilder();
    		body.append("Cette offre vous est transmise depuis l'application mobile \"Emploi Mobile\"");
    		body.append("<br><br>");
    		body.append(job.getTitle());
    		body.append(" (");
    		body.append(job.getRef());
    		body.append(")");
    		if(job.getType() != null){
    			// Each optional line begins with an HTML break followed by CRLF, so the body reads
    			// line by line both as HTML and as plain text.
    			body.append("<br />\r\nType de contrat : ");
    			body.append(job.getType());
    		}
    		if(job.getCategory() != null){
    			body.append("<br />\r\nDomaine d'intervention : ");
    			body.append(job.getCategory());
    		}
    		if(job.getState() != null){
    			body.append("<br />\r\nRégion : ");
    			body.append(job.getState());
    		}
    		
    		// This default link is used only when the job has no link of its own.
    		String share_url = "http://www.jobsite.example/index.php";
    		if(job.getLink() != null){
    			share_url = job.getLink();
    		}
    		
    		ShareContent sharec = new ShareContent();
            sharec.setTitle("Offre Emploi Mobile");
            sharec.setContent(content.toString());
            sharec.setBody(body.toString());
            sharec.setUrl(share_url);
            
    		// The dialog receives the finished ShareContent and is shown through the fragment
    		// manager under the tag "Share".
    		ShareDialogGrid shareGrid = new ShareDialogGrid();
    		shareGrid.setContent(sharec);
    		shareGrid.show(getFragmentManager(), "Share");
        }
    }
}
