/*
 * Lets the user report a post by ticking one or more reasons, confirming, and sending them to the
 * server. onCreate reads the post id and builds the REST service. onViewCreated binds the three
 * checkbox and label pairs and the save button. reportPost joins the ticked labels into mIssues
 * and asks for confirmation, and OK runs report, which sends mPostId and mIssues behind a progress
 * dialog. On success the host activity is told through OnListener, which onAttach requires the
 * host context to implement.
 */
package london.secondscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.dialogs.ProgressHive;
import london.secondscreen.entities.response.MessageResponse;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IPostApi;
import london.secondscreen.services.ServerException;

import retrofit2.Call;

public class FlagPostFragment extends BaseFragment{

    private IPostApi mPostService;

    private long mPostId;

    private OnListener mListener;

    private CheckBox mChkSpam;
    private CheckBox mChkCompromised;
    private CheckBox mChkAbusive;

    private TextView mTxtSpam;
    private TextView mTxtCompromised;
    private TextView mTxtAbusive;

    /**
     * Newline-joined labels of the ticked boxes; reportPost writes it and report sends whatever it
     * last held.
     */
    private String mIssues;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is used without a null check, so the fragment must be created with
        // one; a bundle lacking "postId" gives 0.
        mPostId = getArguments().getLong("postId");
        mPostService = UILApplication.getRestAdapter(getContext()).create(IPostApi.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flag_post, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mChkSpam = (CheckBox)view.findViewById(R.id.chk_spam);
        mChkCompromised = (CheckBox)view.findViewById(R.id.chk_compromised);
        mChkAbusive = (CheckBox)view.findViewById(R.id.chk_abusive);

        mTxtSpam = (TextView)view.findViewById(R.id.txt_spam);
        mTxtCompromised = (TextView)view.findViewById(R.id.txt_compromised);
        mTxtAbusive = (TextView)view.findViewById(R.id.txt_abusive);

        Button btnSave = (Button)view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportPost();
            }
        });
    }

    private void reportPost(){
        // Labels are added in a fixed order (spam, compromised, abusive), with a newline only
        // between entries: ticking spam and abusive with labels "A" and "C" gives "A\nC", with no
        // leading or trailing newline.
        StringBuilder sb = new StringBuilder();
        if(mChkSpam.isChecked()){
            if(sb.length() > 0){
                sb.append("\n");
            }
            sb.append(mTxtSpam.getText());
        }

        if(mChkCompromised.isChecked()){
            if(sb.length() > 0){
                sb.append("\n");
            }
            sb.append(mTxtCompromised.getText());
        }

        if(mChkAbusive.isChecked()){
            if(sb.length() > 0){
                sb.append("\n");
            }
            sb.append(mTxtAbusive.getText());
        }

        mIssues = sb.toString();

        // Empty when no box is ticked, or when every ticked box has an empty label; nothing is
        // sent then.
        if(TextUtils.isEmpty(mIssues)){
            ErrorDialog.showErrorMessage(getActivity(), null, getString(R.string.select_report_issues));
        }else{

            AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
            bld.setTitle("");
            bld.setMessage(getString(R.string.report_post));
            bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    report();
                }
            });
            // Cancel does nothing; the next tap on save rebuilds mIssues from the boxes.
            bld.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            bld.show();
        }
    }

    public interface OnListener{
        void onReported();
    }

    /**
     * Public, so it can be called without reportPost; it then sends mIssues as it stands, which is
     * null if reportPost never ran.
     */
    public void report(){
        final ProgressHive progressHive = new ProgressHive();
        // Not cancelable, so the user cannot dismiss it while the request runs; only the callbacks
        // below dismiss it.
        progressHive.setCancelable(false);
        progressHive.show(getChildFragmentManager(), "");

        Call<MessageResponse> call = mPostService.report(mPostId, mIssues);
        call.enqueue(new CallbackHandler<MessageResponse>(getContext()) {
            @Override
            public void onSuccess(MessageResponse response) {
                // The response can arrive after the fragment's state is saved, where a plain
                // dismiss would throw; this variant dismisses anyway.
                progressHive.dismissAllowingStateLoss();
                // Once detached, mListener is null and getActivity returns null, so the listener
                // and toast run only while attached.
                if(isAdded()) {
                    mListener.onReported();
                    Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                progressHive.dismissAllowingStateLoss();
                if(isAdded()) {
                    // A ServerException's own message is shown; any other failure is reported as a
                    // connection problem.
                    if (e instanceof ServerException)
                        ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), e.getMessage());
                    else
                        ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // The host activity must implement OnListener; otherwise attaching fails with a
            // ClassCastException naming the context.
            mListener = (OnListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to a detached activity.
        mListener = null;
    }
}
