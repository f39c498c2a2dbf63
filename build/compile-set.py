#!/usr/bin/env python3
"""Finds the files of src/main/java (and stubs/) that compile, with nothing implicit: javac
runs over all of them against the build's class path, drops each file that has an error,
and repeats until none has. Writes the list to target/compile-set.txt, then
`python3 build/excludes.py target/compile-set.txt` makes the rest pom.xml's exclusion list.
Run `mvn -B generate-sources` first (it unpacks the AARs and makes R)."""
import subprocess, re, sys, os
root=os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
subprocess.run(['mvn','-B','-q','dependency:build-classpath','-Dmdep.outputFile=target/cp.txt','-Dmdep.includeScope=compile'],cwd=root,check=True,stdout=subprocess.DEVNULL)
cp=':'.join(j for j in open(root+'/target/cp.txt').read().strip().split(':') if j.endswith('.jar'))+':target/classes'
files=sorted(subprocess.check_output(['find','src/main/java','stubs','-name','*.java'],cwd=root,stderr=subprocess.DEVNULL).decode().split()) if os.path.isdir(root+'/stubs') else sorted(subprocess.check_output(['find','src/main/java','-name','*.java'],cwd=root).decode().split())
gen=subprocess.check_output(['find','target/generated-sources/r','-name','*.java'],cwd=root).decode().split()
cur=set(files)
it=0
os.makedirs(root+'/target/compile-set',exist_ok=True)
while True:
    it+=1
    args=['javac','-nowarn','-Xmaxerrs','100000','-proc:none','-implicit:none','-sourcepath','','-d','target/compile-set','-cp',cp]+sorted(cur)+gen
    r=subprocess.run(args,cwd=root,capture_output=True,text=True)
    bad=set()
    for m in re.finditer(r'^(\S+\.java):\d+: error',r.stderr,re.M):
        bad.add(m.group(1))
    bad&=cur
    print('iter',it,'files',len(cur),'bad',len(bad),file=sys.stderr)
    if not bad:
        if r.returncode!=0: print(r.stderr[-3000:],file=sys.stderr)
        break
    cur-=bad
open(root+'/target/compile-set.txt','w').write('\n'.join(sorted(cur))+'\n')
