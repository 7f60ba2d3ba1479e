package ie.jallavex.freelance.SDK.Models.Requests;

import java.util.Date;

/**
 * Body for creating and updating a previous role. The JSON names are those of Job.
 */
public class CreateJobRequest {

    private final String jobTitle;
    private final String jobDescription;
    private final Date startDate;
    private final Date endDate;

    public CreateJobRequest(String jobTitle, String jobDescription, Date startDate, Date endDate) {
        this.jobTitle = jobTitle;
        this.jobDescription = jobDescription;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
