/*
 * Collects feedback text and a contact, checks that both are filled in, and posts them with the
 * app's version name to the feedback endpoint. submitFeedback relies on onViewCreated having
 * already bound the two inputs. A reply with code 0 shows a success toast and closes the host
 * activity; any other reply, or a failed request, shows the failure message.
 */
package app.ui2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.activity.ContentErrorActivity;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FeedbackFragment extends Fragment {
	private EditText contentInput, contactInput;
	private RequestBody formBody;
	private Request request;
	
	/**
	 * Contact is checked before content, so with both empty only the contact message appears.
	 * Nothing is sent if the package's own info cannot be read.
	 */
	public void submitFeedback() {
		if(StringUtils.isEmpty(contactInput.getText().toString())){
			ToastUtils.show(getActivity(), getString(R.string.contact_empty));
			return;
		}
		if(StringUtils.isEmpty(contentInput.getText().toString())){
			ToastUtils.show(getActivity(),
					String.format(
							getActivity().getString(R.string.content_empty),
							getActivity().getString(R.string.feedback_content)));
			return;
		}
		
		PackageManager packageManager = getActivity().getPackageManager();
		try {
			// versionName of this app's own package, sent as the "version" field.
			String version = packageManager.getPackageInfo(getActivity().getPackageName(), 0).versionName;

			String content = contentInput.getText().toString();
			// When the host is ContentErrorActivity and its objId is non-empty, a reference to the
			// item is appended. For example, "bad text" with type "news" and objId "42" becomes
			// "bad text,<news-42>".
			if (getActivity() instanceof ContentErrorActivity && !StringUtils.isEmpty(ContentErrorActivity.objId)) {
				content += ",<" + ContentErrorActivity.type + "-" + ContentErrorActivity.objId + ">";
			}
			formBody = new FormBody.Builder()
					.add("info", content)
					.add("contact", contactInput.getText().toString())
					.add("version", version)
					.add("type", "3")
					.build();
			request = new Request.Builder()
					.post(formBody)
					.url(ApiUrls.buildV5Url("feedback"))
					.build();
			RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
				public void handleFailure(String errorMsg) {
					// getActivity() returns null once the fragment is detached, which can happen
					// before the reply arrives, so the toast is skipped in that case.
					if (getActivity() != null) {
						ToastUtils.show(getActivity(), R.string.feedback_failed);
					}
				}

				public void handleResponse(String resp) {
					if (StringUtils.isEmpty(resp) || getActivity() == null) {
						return;
					}
					JSONResult jsonResult = JSONCommonResult.fromJsonString(resp);
					// A null parse result counts as a failure, the same as a non-zero code.
					if (jsonResult != null && jsonResult.code == 0) {
						ToastUtils.show(getActivity(), "提交成功!");
						getActivity().finish();
					} else {
						ToastUtils.show(getActivity(), R.string.feedback_failed);
					}
				}

				@Override
				public void onReqSuccess(Object result) {
					handleResponse((String) result);
				}

				@Override
				public void onReqFailed(Object errorMsg) {
					handleFailure((String) errorMsg);
				}
			}));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_feedback, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		contentInput = (EditText) view.findViewById(R.id.feedback_content_edit);
		contactInput = (EditText) view.findViewById(R.id.feedback_contact_edit);
	}
}
