package CVS.dom;

import java.util.Objects;

//a single depth of market update kept by the batch
class EventRecord
{
	int level;
	boolean isBid;
	int index;
	char action;
	double price;
	long timestamp;

	EventRecord(UpdateBatch owner)
	{
		Objects.requireNonNull(owner);
	}
}
