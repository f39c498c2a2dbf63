#!/usr/bin/env python3
"""Finds the files of src/main/java (and stubs/) that compile, with nothing implicit: javac
runs over all of them against the build's class path, drops each file that has an error,
and repeats until none has. Writes the list to target/compile-set.txt, then
`python3 build/excludes.py target/compile-set.txt` makes the rest pom.xml's exclusion list.
Run `mvn -B generate-sources` first (it unpacks the AARs and makes R).
`--errors REGEX` prints the first pass's errors of the files whose path matches REGEX."""
import subprocess, re, sys, os, tempfile
root=os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T=os.environ.get('BUILD_DIR','target')  # the build folder (mvn -Dbuild.dir=...)
if not os.path.exists(os.path.join(root,T,'cp.txt')): subprocess.run(['mvn','-B','-q','dependency:build-classpath','-Dmdep.outputFile='+T+'/cp.txt','-DincludeScope=compile'],cwd=root,check=True,stdout=subprocess.DEVNULL)
cp=':'.join(j for j in open(os.path.join(root,T,'cp.txt')).read().strip().split(':') if j.endswith('.jar'))+':'+T+'/classes'
files=sorted(subprocess.check_output(['find','src/main/java','stubs','-name','*.java'],cwd=root,stderr=subprocess.DEVNULL).decode().split()) if os.path.isdir(root+'/stubs') else sorted(subprocess.check_output(['find','src/main/java','-name','*.java'],cwd=root).decode().split())
gen=subprocess.check_output(['find',T+'/generated-sources/r','-name','*.java'],cwd=root).decode().split()
cur=set(files)
it=0
out=tempfile.mkdtemp()
show=re.compile(sys.argv[2]) if len(sys.argv)>2 and sys.argv[1]=='--errors' else None
while True:
    it+=1
    args=['javac','-nowarn','-Xmaxerrs','100000','-implicit:none','-sourcepath','','-d',out,'-cp',cp]+sorted(cur)+gen
    r=subprocess.run(args,cwd=root,capture_output=True,text=True)
    bad=set()
    for m in re.finditer(r'^(\S+\.java):\d+: error',r.stderr,re.M):
        bad.add(m.group(1))
    bad&=cur
    if it==1 and show:
        for block in re.split(r'(?m)^(?=\S+\.java:\d+: )',r.stderr):
            if show.search(block.split(':')[0]): print(block,end='')
    print('iter',it,'files',len(cur),'bad',len(bad),file=sys.stderr)
    if not bad:
        if r.returncode!=0: print(r.stderr[-3000:],file=sys.stderr)
        break
    cur-=bad
open(os.path.join(root,T,'compile-set.txt'),'w').write('\n'.join(sorted(cur))+'\n')
subprocess.run(['rm','-rf',out])
print(len(cur),'files compile; list in',os.path.join(T,'compile-set.txt'),file=sys.stderr)
