import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStoreWrapper
{
	public RecordStore recordStore;

	// open the RMS for the given parameter "fileName"
	public final void open( String fileName )
	{ // try to open and catch any occurring exception to handle them

		try
		{ // create or open the record store
			recordStore = BundleManager.rewriteOpenRecordStore2(
				fileName, true );
		}
		catch( Exception e )
		{ // if any error occurs print the trace
			e.printStackTrace();
		}
	}

	// close the RMS
	public final void close()
	{ // try to close and catch any occurring exception to handle them

		try
		{ // close the opened record store
			recordStore.closeRecordStore();
		}
		catch( Exception e )
		{ // if any error occurs print the trace
			e.printStackTrace();
		}
	}

	// read all records from the RMS
	public final Vector readAllRecords()
	{
		// create a vector which contains all incoming data
		Vector vector = null;

		// create a byte array in which an incoming record can be stored
		vector = new Vector();
		byte[] record = new byte[ 4 ];

		// try to read and catch any occurring exception to handle them
		try
		{ // load all saved records
			for( int i = 1;
				i <= recordStore.getNumRecords();
				i++ )
			{ // if the record is too long
				if( ( recordStore.getRecordSize( i ) ) > record.length )
				{ // create a greater array
					record = new byte[ recordStore.getRecordSize( i ) ];
				}

				// load the data into the specific byte array
				int newData = recordStore.getRecord( i, record, 0 );

				// add the record to the vector
				vector.addElement( new String( record, 0, newData ) );
			}
		}
		catch( Exception e )
		{ // if any error occurs print the trace
			e.printStackTrace();
		}

		// return the vector
		return vector;
	}
}
