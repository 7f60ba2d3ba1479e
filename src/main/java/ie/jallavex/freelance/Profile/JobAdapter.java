/*
 * Backs a RecyclerView of job rows. It holds a mutable list of Job objects and keeps that list
 * ordered by start date after every change. Each job is bound to a row showing its title,
 * description and a date range. Additions, replacements and removals all end in orderJobs, which
 * sorts the list in place and rebinds every row. When edit mode is on, each row shows an edit
 * button that passes its job to the JobAdapterEditListener given at construction.
 */
package ie.jallavex.freelance.Profile;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Models.Job;
import ie.jallavex.freelance.UI.AvenirTextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.JobViewHolder> {

    /**
     * Stored by reference, not copied, so sorting and edits made here also change the caller's
     * list, and outside changes need a notify call to show.
     */
    public List<Job> jobs;
    /**
     * Set through setIncludeEdit and read on every bind to show or hide the row's edit button.
     */
    private Boolean includeEdit = false;
    /**
     * Only called when includeEdit is true and a row's edit button is tapped.
     */
    private JobAdapterEditListener jobAdapterEditListener;

    public JobAdapter(JobAdapterEditListener listener, List<Job> jobs) {
        this.jobs = jobs;
        this.jobAdapterEditListener = listener;
    }

    /**
     * Sorts in place by start date, latest first, jobs without a start date last, then rebinds
     * every row.
     */
    private void orderJobs() {
        Collections.sort(jobs, new Comparator<Job>() {
            @Override
            public int compare(Job job1, Job job2) {
                if (job1.getStartDate() == null || job2.getStartDate() == null) {
                    // When either date is missing, each side maps to 1 if null and 0 if set. So
                    // job1 null and job2 set gives 1 - 0 = 1 (job1 goes after), the reverse gives
                    // -1, and both null gives 0.
                    return (job1.getStartDate() == null ? 1 : 0) - (job2.getStartDate() == null ? 1 : 0);
                }
                // The arguments are swapped relative to natural order, so later start dates sort
                // first.
                return job2.getStartDate().compareTo(job1.getStartDate());
            }
        });
        // Sorting can move any row, so the whole data set is marked changed rather than single
        // items.
        notifyDataSetChanged();
    }

    /**
     * Jobs already in the list, by equals, are skipped, and the result is re-sorted.
     */
    public void addJobs(List<Job> jobs) {
        applyAndAnimateAdditions(jobs);
    }

    /**
     * Matches by job id rather than equals, so an edited copy replaces the stored one at its
     * position before re-sorting, since its start date may differ. With no match nothing changes.
     */
    public void replaceJob(Job job) {
        for (Job tempJob : jobs) {
            if (tempJob.getJobId() == job.getJobId()) {
                int position = jobs.indexOf(tempJob);
                jobs.remove(position);
                jobs.add(position, job);
                orderJobs();
                // Leaving the loop right after changing the list keeps the for-each iterator from
                // stepping over a modified list.
                break;
            }
        }
    }

    /**
     * Uses equals to find the job; a job not in the list is ignored.
     */
    public void removeJob(Job job) {
        if (jobs.contains(job)) {
            int index = jobs.indexOf(job);
            jobs.remove(index);
            orderJobs();
        }
    }

    private void applyAndAnimateAdditions(List<Job> newModels) {
        // Each model not already contained is inserted at its own index i in newModels; orderJobs
        // then decides the final order anyway.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Job model = newModels.get(i);
            if (!jobs.contains(model)) {
                addItem(i, model);
            }
        }
        orderJobs();
    }

    public void addItem(int position, Job model) {
        jobs.add(position, model);
        // Reports the single insertion first, then orderJobs re-sorts and rebinds the full list.
        notifyItemInserted(position);
        orderJobs();
    }

    @Override
    public void onBindViewHolder(final JobViewHolder holder, int position) {
        final Job job = this.jobs.get(position);

        holder.companyTextView.setText(job.getJobTitle());
        holder.jobPositionTextView.setText(job.getJobDescription());

        // Locale.US keeps the abbreviated English month names the same whatever the device
        // language. The pattern gives a three-letter month and a two-digit year.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM yy", Locale.US);
        // Four cases: both dates give a range, only an end gives "Until", only a start gives
        // "Since", and neither gives empty text. The text is set in each case because holders are
        // reused.
        if (job.getEndDate() != null && job.getStartDate() != null) {
            holder.dateTextView.setText(dateFormatter.format(job.getStartDate()) + " - " + dateFormatter.format(job.getEndDate()));
        } else if (job.getEndDate() != null) {
            holder.dateTextView.setText("Until " + dateFormatter.format(job.getEndDate()));
        } else if (job.getStartDate() != null) {
            holder.dateTextView.setText("Since " + dateFormatter.format(job.getStartDate()));
        } else {
            holder.dateTextView.setText("");
        }

        // Visibility is set in both branches because a recycled holder would otherwise keep the
        // previous row's button state.
        if (this.includeEdit) {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The job is captured when the row is bound, so a tap reports the job shown at
                    // that time.
                    jobAdapterEditListener.onJobAdapterDidEditJob(job);
                }
            });
        } else {
            holder.editButton.setVisibility(View.GONE);
        }
    }

    @Override
    public JobAdapter.JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View jobCell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.job_list_row, parent, false);
        return new JobViewHolder(jobCell);
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    public void setIncludeEdit(Boolean includeEdit) {
        this.includeEdit = includeEdit;
        // Rebinds every row so buttons appear or vanish at once.
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's four views once per inflated row. companyTextView shows the job title and
     * jobPositionTextView shows the description.
     */
    public class JobViewHolder extends RecyclerView.ViewHolder {
        AvenirTextView companyTextView, dateTextView, jobPositionTextView;
        Button editButton;

        public JobViewHolder(View view) {
            super(view);
            companyTextView = (AvenirTextView) view.findViewById(R.id.job_item_company_text_view);
            jobPositionTextView = (AvenirTextView) view.findViewById(R.id.job_item_job_description_text_view);
            dateTextView = (AvenirTextView) view.findViewById(R.id.job_item_date_text_view);
            editButton = (Button) view.findViewById(R.id.job_item_edit_button);
        }
    }

    public interface JobAdapterEditListener {
        /**
         * Receives the job whose edit button was tapped.
         */
        void onJobAdapterDidEditJob(Job job);
    }
}
