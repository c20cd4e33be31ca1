// Stand-in for the maker's message body that asks the launcher to run a job.
package com.citta.spark.model.exec.ws.messaging;

import com.citta.spark.model.exec.JobVO;

public class JobExecutingMessageBody extends VersionedWebSocketMessageBody {
    private JobVO jobVO;

    public JobVO getJobVO() {
        return jobVO;
    }
}
