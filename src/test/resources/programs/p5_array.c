#include <stdio.h>

void add_to(int *p, int v)
{
	int i;
	for (i = 0; i < 8; i++) {
		p[i] = p[i] + v;
	}
}

int main(void)
{
	int a[8];
	int i;
	int n;
	int total;
	scanf("%i", &n);
	for (i = 0; i < 8; i++) {
		a[i] = i * n;
	}
	add_to(a, n);
	total = 0;
	for (i = 0; i < 8; i++) {
		total = total + a[i];
	}
	printf("total %i\n", total);
	return 0;
}
