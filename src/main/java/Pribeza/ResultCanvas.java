package Pribeza;

/**
 * The search query (its own issue).
 */
final class ResultCanvas extends InfoCanvas
{

    ResultCanvas(ExamController controller, boolean flag, byte level)
    {
        super(controller);
    }
}
