[playlist]
NumberOfEntries=1
File1=http://127.0.0.1:18765/stream/1
Title1=Loopback Radio 1
Length1=-1
Version=2
